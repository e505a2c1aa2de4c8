/*
 * Renders text as a 300 by 300 pixel PNG QR code with ZXing and writes it to the caller's stream.
 */
package com.dralara.kjg.web.sys.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具（ZXing）
 */
public class QRCodeUtil {

	private static final int SIZE = 300;

	/**
	 * 把内容生成 PNG 二维码写入输出流
	 */
	public static void createCodeToOutputStream(String content, OutputStream os) throws IOException {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		// UTF-8 lets non-ASCII text such as Chinese be encoded, level M recovers about 15% damaged
		// codewords, and margin 1 narrows the quiet zone from ZXing's default of 4 modules.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
			MatrixToImageWriter.writeToStream(matrix, "png", os);
		} catch (WriterException e) {
			// WriterException, raised for example when the content is too long for a QR code, is
			// rethrown as IOException so callers handle a single checked type.
			throw new IOException("生成二维码失败：" + e.getMessage(), e);
		}
	}
}
