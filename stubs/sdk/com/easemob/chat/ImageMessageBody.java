// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob.chat;

import java.io.File;

/**
 * Picture of an IMAGE message, kept as its local file.
 */
public class ImageMessageBody extends MessageBody {
	private final File file;
	private boolean sendOriginalImage;

	public ImageMessageBody(File file) {
		this.file = file;
	}

	/**
	 * Only recorded: nothing is uploaded, so there is nothing to compress.
	 */
	public void setSendOriginalImage(boolean sendOriginalImage) {
		this.sendOriginalImage = sendOriginalImage;
	}

	public String getFileName() {
		return file.getName();
	}

	/**
	 * The picture's path on this device.
	 */
	public String getLocalUrl() {
		return file.getAbsolutePath();
	}

	@Override
	EMMessage.Type type() {
		return EMMessage.Type.IMAGE;
	}
}
