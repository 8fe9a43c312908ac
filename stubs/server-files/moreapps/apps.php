{"FontView":[
{"name":"Colour Splash Lab","logo":"https://moreapps-host.example/moreapps/logo1.png","package":"com.example.coloursplash","image":"https://moreapps-host.example/moreapps/image1.png"},
{"name":"Frame Maker","logo":"https://moreapps-host.example/moreapps/logo2.png","package":"com.example.framemaker","image":"https://moreapps-host.example/moreapps/image2.png"},
{"name":"Collage Board","logo":"https://moreapps-host.example/moreapps/logo3.png","package":"com.example.collageboard","image":"https://moreapps-host.example/moreapps/image3.png"}
]}
