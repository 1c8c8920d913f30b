package com.lqua.speedlib;

import java.util.Map;

/** Stand-in for the speed-up overlay's config source (com.lqua.speedlib). */
public interface InitConfigCallback {
    String getConfigUrl();

    Map<String, String> getParams();
}
