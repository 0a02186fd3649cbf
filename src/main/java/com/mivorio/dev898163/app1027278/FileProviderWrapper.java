/*
 * Adds nothing to the support library FileProvider; all behavior is inherited unchanged.
 */
package com.mivorio.dev898163.app1027278;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {

}
