/*
 * Callback contract for preview, share and delete actions on a nullable File.
 */
package com.ralroren.drawonanyscreen.interfaces

import java.io.File

interface OnCreationClick {
    fun onPreview(file: File?)
    fun onShare(file: File?)
    fun onDelete(file: File?)
}
