/*
 * Singleton holding okhttp MediaType constants that are parsed once at class load; only JSON and
 * multipart form data are exposed through getters.
 */
package net.jalvovia;

import okhttp3.MediaType;

public final class MediaTypes {

    /**
     * INSTANCE is created before the MediaType fields are initialized, but the empty constructor
     * reads none of them, so that order has no effect.
     */
    public static final MediaTypes INSTANCE = new MediaTypes();

    // 任意图片，资源体格式表示图片为未分类的常见的图片格式
    private static final MediaType IMAGE_ANY = MediaType.Companion.get("image/*");

    // gif图，资源体格式表示为 GIF 图
    private static final MediaType IMAGE_GIF = MediaType.Companion.get("image/gif");

    // jpg图，资源体格式表示为 JPG 图片
    private static final MediaType IMAGE_JPEG = MediaType.Companion.get("image/jpeg");

    // png图，资源体格式表示为 PNG 图
    private static final MediaType IMAGE_PNG = MediaType.Companion.get("image/png");

    // video/mpeg 视频，资源体格式表示为 MPG 视频
    private static final MediaType VIDEO_MPEG = MediaType.Companion.get("video/mpeg");

    // text/plain文本，资源体格式表示为未分类的纯文本
    private static final MediaType TEXT_PLAIN = MediaType.Companion.get("text/plain");

    // JSON

    // JSON数据，资源体格式表示为 JSON 字符串，JSON属于文本数据，资源体应为以utf-8编码的字符串
    private static final MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");

    // application/xml XML数据，资源体格式表示为XML文件/字符串
    private static final MediaType XML = MediaType.Companion.get("application/xml");

    // text/html HTML数据，资源体格式表示为HTML文件/字符串
    private static final MediaType TEXT_HTML = MediaType.Companion.get("text/html");

    // 客户端需要向服务器发送大容量数据时（如上传文件），需使用该信息分类。multipart/form-data 所要传输的数据是通过HTML表单提交的文件及参数数据，所以资源体格式为 form 格式
    private static final MediaType MULTIPART_FORM_DATA = MediaType.Companion.get("multipart/form-data");

    // application/octet-stream文件，资源体格式表示为下载、网盘文件
    private static final MediaType OCTET_STREAM = MediaType.Companion.get("application/octet-stream");

    // x-www-form-urlencoded 表单，资源体格式表示数据为 form 格式
    private static final MediaType FORM_URLENCODED = MediaType.Companion.get("application/x-www-form-urlencoded");

    private MediaTypes() {

    }

    public final MediaType getJson() {
        return JSON;
    }

    /**
     * Returns the bare multipart type, with no boundary parameter attached.
     */
    public final MediaType getMultipartFormData() {
        return MULTIPART_FORM_DATA;
    }
}
