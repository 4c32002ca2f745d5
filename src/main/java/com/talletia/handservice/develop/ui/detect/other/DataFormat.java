/*
 * Turns a byte count into text with two truncated decimals, dividing by 1024 up to three times and
 * adding a B, KB, MB or GB suffix; formatAfterSize gives the same number without the suffix.
 */
package com.talletia.handservice.develop.ui.detect.other;

public class DataFormat {

	public String formatSize(long size) {
		String suffix = null;
		float fsize = 0;

		if (size >= 1024) {
			suffix = "KB";
			// size / 1024 is integer division, so 1536 gives 1.0KB.
			fsize = size / 1024;
			if (fsize >= 1024) {
				suffix = "MB";
				fsize /= 1024;
			}
			if (fsize >= 1024) {
				suffix = "GB";
				fsize /= 1024;
			}
		} else {
			fsize = size;
			suffix = "B";
		}
		// Truncates rather than rounds, so 2.999 becomes 2.99.
		float fsize_temp = (int) (fsize * 100);
		fsize = fsize_temp / 100;
		String resultStr = String.valueOf(fsize);
		StringBuilder resultBuffer = new StringBuilder(resultStr);

		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	public String formatAfterSize(long size) {
		float fsize = 0;

		if (size >= 1024) {
			fsize = size / 1024;
			if (fsize >= 1024) {
				fsize /= 1024;
			}
			if (fsize >= 1024) {
				fsize /= 1024;
			}
		} else {
			fsize = size;
		}
		float fsize_temp = (int) (fsize * 100);
		fsize = fsize_temp / 100;
		String resultStr = String.valueOf(fsize);
		StringBuilder resultBuffer = new StringBuilder(resultStr);
		return resultBuffer.toString();
	}

}
