/*
 * Encodes a black RGB image of the given size as PNG bytes with ImageIO. The test server and the
 * assertions call it with the same size and so get identical bytes.
 */
package cn.qualenex.app.bazar.helper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** A small PNG for the download tests. */
final class TestImages {

	static byte[] png(int width, int height) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			// The checked IOException is rethrown unchecked, so callers such as the server handler
			// need no handling of their own.
			throw new IllegalStateException(e);
		}
	}
}
