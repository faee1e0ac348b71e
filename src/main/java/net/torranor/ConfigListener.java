package net.torranor;

import net.jalvovia.HttpRequest;

public interface ConfigListener {

    void onUpdate(HttpRequest request);
}
