/*
 * An empty subclass of the support FileProvider; it behaves exactly as FileProvider.
 */
package com.ixlerel.dev483454.app692244;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
