// Stand-in for SimpleCropView's LoadCallback: told on the main thread whether startLoad succeeded.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    void onSuccess();

    void onError();
}
