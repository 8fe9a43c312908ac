{"WildPhotoEditor":[
{"name":"Sketch Pad","logo":"https://moreapps-host.example/moreapps/logo4.png","package":"com.example.sketchpad","image":"https://moreapps-host.example/moreapps/image4.png"},
{"name":"Caption Writer","logo":"https://moreapps-host.example/moreapps/logo5.png","package":"com.example.captionwriter","image":"https://moreapps-host.example/moreapps/image5.png"},
{"name":"Blur Studio","logo":"https://moreapps-host.example/moreapps/logo6.png","package":"com.example.blurstudio","image":"https://moreapps-host.example/moreapps/image6.png"},
{"name":"Mirror Cam","logo":"https://moreapps-host.example/moreapps/logo7.png","package":"com.example.mirrorcam","image":"https://moreapps-host.example/moreapps/image7.png"}
]}
