// Replacement for OkGo's HttpMethod: the HTTP verbs the app picks between.
package com.lzy.okgo.model;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
