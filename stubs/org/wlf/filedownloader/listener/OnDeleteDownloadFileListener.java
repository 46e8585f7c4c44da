// Stand-in for org.wlf.filedownloader.listener.OnDeleteDownloadFileListener (FileDownloader library): the
// listener type of FileDownloader.delete. Every caller passes null, so it declares nothing.
package org.wlf.filedownloader.listener;

/**
 * Empty here, where the real interface declares prepared, success and failed callbacks.
 */
public interface OnDeleteDownloadFileListener {
}
