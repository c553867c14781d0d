package com.soldelin.news.api;

/**
 * Implemented by screens that ask the user to sign in.
 */
public interface DialogHandler {

    void showLoginDialog(int type, String title, String confirmText, String cancelText);
}
