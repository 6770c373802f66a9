// Stand-in for LogReport's HttpReporter (the crash-log upload target); nothing is sent.
package com.wenming.library.upload.http;

import android.content.Context;

public class HttpReporter {
    public HttpReporter(Context context) {
    }

    public void setUrl(String url) {
    }

    public void setTitleParam(String titleParam) {
    }
}
