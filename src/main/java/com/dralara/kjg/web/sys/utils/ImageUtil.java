/*
 * Image handling for face photos: computing and applying a scaled crop region, checking pixel
 * sizes, naming new files, storing uploads, and converting to and from Base64. uploadImg stores by
 * faceFile.storageType: with "1" it writes under the register path and shrinks images over
 * 2000x2000, and with "2" it posts the bytes to the image server's /upload endpoint.
 * base64ToStorage decodes a string, accepts only images within 2000x2000, saves the original in
 * the register or pass-record directory, and writes a half-size, half-quality copy under compress.
 */
package com.dralara.kjg.web.sys.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.jeesite.common.lang.ObjectUtils;
import com.jeesite.common.lang.StringUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.tasks.UnsupportedFormatException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ImageUtil {
    @Autowired
    private RestTemplate restTemplate;

    @Value("${faceFile.imgServer.url}")
    private String imgServerUrl;

    @Value("${faceFile.storageType}")
    private String storageType;

    @Value("${faceFile.register.path}")
    private String faceFileRegisterPath;

    @Value("${faceFile.passRecord.path}")
    private String faceFilePassRecordPath;


    /**
     * 计算裁剪区域
     *
     * @param rate      比例
     */
    public Map<String, Integer> getCoordinate(Integer cutWidth, Integer cutHeight, Integer x,
                                                     Integer y, Float rate) {
        // A zero or negative rate falls back to 1, which leaves the crop size unchanged; a null
        // rate fails on unboxing.
        if (rate <= 0.0f) {
            rate = 1f;
        }
        // Example: width 100, height 80, x 50, y 10, rate 1.2 give w 120.0 and h 96.0, so addWidth
        // is 20 and addHight 16, the left and top shifts are 10 and 8, and the result is x 40, y
        // 2, width 120, height 96.
        Float w = cutWidth * rate;
        Float h = cutHeight * rate;

        // intValue truncates, so a width of 33 at rate 1.5 (49.5) becomes 49.
        Integer w1 = w.intValue();
        Integer h1 = h.intValue();
        Integer addWidth = Math.abs(w1 - cutWidth);
        Integer addHight = Math.abs(h1 - cutHeight);

        Integer addLeftWidth = addWidth / 2;
        Integer addTopHeight = addHight / 2;
        // A shift that would reach or pass the edge is clamped to 0, so the region never starts
        // left of or above the image.
        if (x - addLeftWidth <= 0) {
            x = 0;
        } else {
            x = x - addLeftWidth;
        }
        if (y - addTopHeight <= 0) {
            y = 0;
        } else {
            y = y - addTopHeight;
        }
        System.out.println("x= " + x);//计算的左起x位置
        System.out.println("y= " + y);//计算的左起y位置
        System.out.println("w= " + w1);//计算的目标宽度
        System.out.println("d= " + h1);//计算的目标高度
        // rectImage reads exactly these four keys.
        return ImmutableMap.of("x", x, "y", y, "width", w1, "height", h1);
    }

    public void rectImage(InputStream inputStream, Integer width, Integer height, Integer x,
                                 Integer y, Float rate, String savePath) throws IOException {
        Map<String, Integer> rectMap = getCoordinate(width, height, x, y, rate);
        try {
            // Scale 1 keeps the cropped region at its pixel size; the output format follows
            // savePath's extension.
            Thumbnails.of(inputStream)
                    .sourceRegion(rectMap.get("x"), rectMap.get("y"), rectMap.get("width"), rectMap.get("height"))
                    .scale(1)
                    .toFile(savePath);
        } catch (IOException e) {
            // Prints and rethrows, so callers still see the failure.
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Returns false for data ImageIO cannot decode (read gives null), for read errors, or when
     * either side exceeds its limit; a side exactly at the limit passes, so 2000x2000 is accepted
     * and 2000x2001 is not. The stream is consumed.
     */
    public static Boolean checkPixel(InputStream in, Integer maxWidth, Integer maxHeight) {
        try {
            BufferedImage image = ImageIO.read(in);
            if (null == image) {
                return false;
            }
            if (image.getWidth() > maxWidth) {
                return false;
            }
            if (image.getHeight() > maxHeight) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the current milliseconds, an underscore, the first 8 hex characters of a random UUID,
     * a dot and ext, giving the shape <millis>_<8 hex>.jpg.
     */
    protected String getNewFileName(String ext) {
        String millis = String.valueOf(System.currentTimeMillis());
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        return millis + "_" + uuid.substring(0, 8) + "." + ext;
    }

    public String uploadImg(byte[] bytes, MultipartFile file) throws IOException {
        String newFileName = "";
        switch (storageType) {
            //本地存储
            case "1":
                try {
                    newFileName = getNewFileName("jpg");
                    ByteArrayInputStream fileStream = new ByteArrayInputStream(bytes);
                    //x*y <= 4M  宽度和长度在2000像素内 判断
                    Boolean checkRes = checkPixel(fileStream, 2000, 2000);
                    if (checkRes) {
                        FileCopyUtils.copy(bytes, new File(faceFileRegisterPath + "/" + newFileName));
                    } else {
                        // When a MultipartFile is given it is read for the resize instead of
                        // bytes.
                        InputStream stream = new ByteArrayInputStream(bytes);
                        if (ObjectUtils.anyNotNull(file)) {
                            stream = file.getInputStream();
                        }
                        // size(2000, 2000) fits the image inside 2000x2000 while keeping its
                        // aspect ratio.
                        Thumbnails.of(stream)
                                .size(2000, 2000)
                                .toFile(faceFileRegisterPath + "/" + newFileName);
                    }
                } catch (UnsupportedFormatException e) {
                    throw e;
                } catch (IOException e) {
                    // 未存下的图片不能返回文件名
                    e.printStackTrace();
                    throw e;
                }
                break;
            //图片服务器
            case "2":
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.add("Content-Type", "image/jpeg");
                HttpEntity<byte[]> entity = new HttpEntity(bytes, httpHeaders);
                String res = restTemplate.postForObject(imgServerUrl + "/upload", entity, String.class);
                JSONObject json = JSONObject.parseObject(res);
                // If ret is true the server's info.md5 becomes the name; otherwise the name stays
                // empty, and a reply without ret fails on unboxing.
                if (json.getBoolean("ret")) {
                    newFileName = json.getJSONObject("info").getString("md5");
                }
                break;
            default:
                break;
        }
        // Every path appends "?s=" and the storage type, so an md5 of abc with type "2" returns
        // "abc?s=2", and a failed server upload returns only "?s=2".
        return newFileName + "?s=" + storageType;
    }


    /**
     * 将byte[]转为base64
     */
    public static String convertToBase64(byte[] bytes) {
        Base64.Encoder encoder = Base64.getEncoder();
        // Standard Base64 alphabet with padding and no line breaks.
        return encoder.encodeToString(bytes);
    }


    /**
     * 将输入流转为base64
     */
    public static String convertToBase64(InputStream inStream) {
        Base64.Encoder encoder = Base64.getEncoder();
        String base64Str = "";
        try {
            ByteArrayOutputStream out_b64 = new ByteArrayOutputStream();
            System.out.println("文件大小（字节）=" + inStream.available());
            // Closing the encoder wrapper writes the final padded block, so out_b64 is read only
            // after this try-with-resources ends.
            try (OutputStream b64 = encoder.wrap(out_b64)) {
                inStream.transferTo(b64);
            }
            // Base64 output is pure ASCII, so decoding it as ISO-8859-1 yields the same
            // characters.
            base64Str = out_b64.toString("8859_1");
            out_b64.close();
        } catch (IOException e) {
            // On an I/O error the stack trace is printed and the initial empty value is returned.
            e.printStackTrace();
        }
        return base64Str;
    }


    /**
     * 将文件转为base64
     */
    public static String convertFileToBase64(String imgPath) {
        String base64Str = "";
        try {
            // A missing file raises FileNotFoundException, which is caught below, so the method
            // returns the empty initial value.
            InputStream in = new FileInputStream(imgPath);
            base64Str = convertToBase64(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64Str;
    }

    /**
     * 保存base64图片文件
     */
    public JSONObject base64ToStorage(String imgStr, boolean isReg) {
        JSONObject json = new JSONObject();
        // A null or empty input returns ok=false with message 参数为空 before any decoding or disk
        // access.
        if (!StringUtils.isNotEmpty(imgStr)) {
            json.put("ok", false);
            json.put("message", "参数为空");
            return json;
        }

        Base64.Decoder decoder = Base64.getDecoder();
        try {
            byte[] bytes = decoder.decode(imgStr);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    bytes[i] += 256;
                }
            }
            String newFileName = getNewFileName("jpg");
            ByteArrayInputStream fileStream = new ByteArrayInputStream(bytes);
            //x*y <= 4M    宽度和长度在2000像素内 判断
            Boolean checkRes = checkPixel(fileStream, 2000, 2000);
            String path = "";
            //注册照片
            if(isReg){
                path = faceFileRegisterPath;
            }else{
                path = faceFilePassRecordPath;
            }
            if (checkRes) {
                FileCopyUtils.copy(bytes, new File(path + "/" + newFileName));
                // newFileName has no "?s=" suffix here, so the split leaves it whole and the
                // compressed copy keeps the original's name inside the compress subfolder.
                String savePath = path + "/compress/" + newFileName.split("\\?s=")[0];
                File file = new File(path + "/" + newFileName);
                // Halves each side, for example 1600x1200 becomes 800x600, and writes at output
                // quality 0.5.
                Thumbnails.of(file)
                        .scale(0.5)
                        .outputQuality(0.5)
                        .toFile(savePath);
                json.put("ok", true);
                json.put("message", "");
                // imgUrl is the bare file name, with no directory and no "?s=" suffix.
                json.put("imgUrl", newFileName);
            } else {
                json.put("ok", false);
                json.put("message", "图片过大");
            }
            return json;
        } catch (Exception e) {
            json.put("ok", false);
            json.put("message", e.getMessage());
            e.printStackTrace();
        }
        return json;
    }

}
