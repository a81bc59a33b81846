// Stand-in for the app's backend: the placeholder PNGs and QR codes that the server hands out.
package com.pelbelor.zmsbpay.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class Images {
	/** Colours that tell the placeholders apart, picked by index. */
	private static final Color[] COLORS = new Color[] { new Color(0xE53935), new Color(0x1E88E5),
			new Color(0x43A047), new Color(0xFB8C00), new Color(0x8E24AA), new Color(0x00ACC1),
			new Color(0x6D4C41), new Color(0xF4511E) };

	/** A banner: a wide filled rounded rectangle on white. */
	public static byte[] banner(int index) throws IOException {
		BufferedImage img = blank(640, 240);
		Graphics2D g = paint(img, index);
		g.fillRoundRect(20, 20, 600, 200, 40, 40);
		g.dispose();
		return png(img);
	}

	/** A bank logo: a filled circle on white. */
	public static byte[] logo(int index) throws IOException {
		BufferedImage img = blank(96, 96);
		Graphics2D g = paint(img, index);
		g.fillOval(8, 8, 80, 80);
		g.dispose();
		return png(img);
	}

	/** An ID photo: a filled oval (a head) on white. */
	public static byte[] photo(int index) throws IOException {
		BufferedImage img = blank(120, 150);
		Graphics2D g = paint(img, index);
		g.fillOval(20, 15, 80, 110);
		g.dispose();
		return png(img);
	}

	/** A QR code of text, black on white. */
	public static byte[] qrCode(String text) throws IOException, WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				img.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return png(img);
	}

	public static String base64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static BufferedImage blank(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	private static Graphics2D paint(BufferedImage img, int index) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(COLORS[Math.abs(index) % COLORS.length]);
		return g;
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
