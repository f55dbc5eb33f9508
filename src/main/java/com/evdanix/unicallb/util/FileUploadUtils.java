package com.evdanix.unicallb.util;

import com.evdanix.unicallb.BoardInputActivity;

/**
 * BoardInputActivity.FileUpload under the name PhotoActivity uses: send2Server(file) posts the
 * file as the multipart field "files" to the upload server, which keeps it under its own name in
 * .../bestserver/user_upload/.
 */
public class FileUploadUtils extends BoardInputActivity.FileUpload {
}
