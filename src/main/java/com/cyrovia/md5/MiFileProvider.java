/*
 * Subclasses FileProvider without adding or overriding anything, so it behaves exactly as
 * FileProvider under its own class name.
 */
package com.cyrovia.md5;

import androidx.core.content.FileProvider;

public class MiFileProvider extends FileProvider {
}
