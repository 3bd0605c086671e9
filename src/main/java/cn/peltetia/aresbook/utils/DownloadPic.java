/*
 * Loads remote images into image views in two ways. The instance methods fetch a URL on a new
 * background thread and decode the stream into the bitmap field. They then send a fixed message
 * code to this instance's handler, which sets that bitmap on the most recently assigned imageView.
 * getImageViewBitmap instead blocks the caller until its worker thread finishes and returns the
 * decoded bitmap. The static load methods hand the URL to Picasso with per-screen placeholder and
 * error drawables and optional resizing, and show a fixed drawable when the URL is null or empty.
 */
package cn.peltetia.aresbook.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.circle.viewpage.PhotoView;
import cn.peltetia.aresbook.view.CircularImage;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 获取图片并展示
 */
public class DownloadPic {
    /**
     * Each instance download method sets this before starting its thread; the handler reads it
     * when the message is delivered, not when the download began.
     */
    private ImageView imageView;
    /**
     * Static, so every instance shares it; getBitmapFromUrl writes it from its worker thread just
     * before opening the connection.
     */
    private static URL url;
    /**
     * Held per instance. Each download overwrites it before posting the
     * message that displays it.
     */
    private Bitmap bitmap;
    /**
     * Assigned by the CircularImage overload along with imageView; the handler reads only
     * imageView.
     */
    private CircularImage circularImage;

    /**
     * 下载图片
     *
     * @param img
     * @param url
     */

    public void getBitmapFromUrl(ImageView img, String url) {
        this.imageView = img;
        final String imgUrl = url;
        // The fetch runs on a new thread, and the view is updated only through the handler, never
        // directly from this thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    DownloadPic.url = new URL(imgUrl);
                    InputStream is = DownloadPic.url.openConnection().getInputStream();// 获得图片来源的数据流
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // decodeStream returns null when the bytes are not a decodable image; the
                    // message is still sent, and the handler then sets null on the view.
                    bitmap = BitmapFactory.decodeStream(bis);
                    // Sent before the streams are closed, so the view can update while cleanup is
                    // still running; the code must match the check in handleMessage.
                    handler.sendEmptyMessage(38183);

                    bis.close();
                    is.close();
                } catch (MalformedURLException e) {
                    // A malformed URL or a read failure is only logged: no message is sent and the
                    // view keeps its current image.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Blocking variant: it runs the request on a worker thread and joins it, so the caller waits
     * for the connect, which times out after 3 seconds, plus the full read. It returns null when
     * the response is not 200, when decoding fails or when an exception is thrown.
     */
    public Bitmap getImageViewBitmap(String imagePath) {
        // One-element arrays let the anonymous thread write values that the enclosing method reads
        // after join, because captured locals must be effectively final.
        final InputStream[] inputStream = {null};
        final Bitmap[] result = {null};
        final URL[] url = {null};
        final String path = imagePath;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    url[0] = new URL(path);
                    if (url[0] != null) {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url[0]
                                .openConnection();
                        // 设置网络连接超时时间,3秒钟
                        httpURLConnection.setConnectTimeout(3000);
                        //提交方式采用post
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoInput(true);
                        // getResponseCode sends the request. For example, a 404 skips decoding, so
                        // result stays null.
                        int responseCode = httpURLConnection
                                .getResponseCode();
                        if (responseCode == 200) {
                            inputStream[0] = httpURLConnection
                                    .getInputStream();
                            result[0] = BitmapFactory.decodeStream(inputStream[0]);
                            inputStream[0].close();
                        }
                        // Reached on both the 200 and the non-200 path.
                        httpURLConnection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            // join makes the call synchronous; result is read only after the worker has ended.
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it. The method then returns whatever
            // result holds at that moment, which is null if the worker has not finished.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    //Handler对消息的处理
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that created this instance, so
        // this method runs on that thread and can touch the view there.
        @Override
        public void handleMessage(Message msg) {
            // Only the fixed code sent by the download threads is acted on; any other code is
            // ignored.
            if (msg.what == 38183) {
                // Reads the bitmap field at delivery time, so the view shows the bitmap most
                // recently decoded by this instance.
                imageView.setImageBitmap(bitmap);
                // 去按钮的背景
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    /**
     * Same flow as getBitmapFromUrl, but with a 6-second connect timeout and caching turned off.
     * Any exception is logged and leaves the view unchanged.
     */
    public void setImage(ImageView img, String url) {
        this.imageView = img;
        final String path = url;
        new Thread() {
            @Override
            public void run() {
                try {
                    URL myFileURL = new URL(path);
                    // 获取连接
                    HttpURLConnection conn = (HttpURLConnection) myFileURL
                            .openConnection();
                    // 设置超时间为6秒
                    conn.setConnectTimeout(6000);
                    // 设置屏蔽缓存
                    conn.setDoInput(true);
                    // With caches off, each call fetches the image from the network again.
                    conn.setUseCaches(false);
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    handler.sendEmptyMessage(38183);
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * CircularImage overload: it stores the view in both fields so the shared handler can show it
     * through imageView. It also connects explicitly and disconnects after reading.
     */
    public void setImage(CircularImage img, String url) {
        this.circularImage = img;
        this.imageView = img;
        final String path = url;
        new Thread() {
            @Override
            public void run() {
                try {
                    URL myFileURL = new URL(path);
                    // 获取连接
                    HttpURLConnection conn = (HttpURLConnection) myFileURL
                            .openConnection();
                    // 设置超时间为6秒
                    conn.setConnectTimeout(6000);
                    // 设置屏蔽缓存
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    handler.sendEmptyMessage(38183);
                    is.close();
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 加载广场 新闻放图
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadPic(final Context mContext, final ImageView img, String url) {
        // A null or empty URL skips Picasso and sets a fixed drawable at once. Otherwise Picasso
        // shows the placeholder while loading and the error drawable if the load fails.
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.arebook_ico).error(R.drawable.arebook_ico)
                    .into(img);
        } else {
            // A missing URL shows the badge drawable, while loading and failed loads show the app
            // icon.
            img.setImageResource(R.drawable.icon_badge);
        }
    }

    /**
     * 加载 圈子 头像
     */

    @TargetApi(21)
    public static void loadHeadIMG(final Context mContext, final ImageView img, String url) {
        // Here the fallback is the same default head drawable used for placeholder and error, so a
        // missing URL and a failed load look the same.
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.default_head).error(R.drawable.default_head)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.default_head);
        }
    }

    /**
     * 加载帖子 图片
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadPostIMG(final Context mContext, final ImageView img, String url) {
        // Same pattern with the arebook_ico_ variant as placeholder and error, and the badge for a
        // missing URL.
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.arebook_ico_).error(R.drawable.arebook_ico_)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }

    /**
     * 加载添加帖子 图片
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadAddPostIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.arebook_ico_).error(R.drawable.arebook_ico_)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }


    /**
     * 加载帖子 查看 图片
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadPostViewIMG(final Context mContext, final PhotoView img, String url) {
        // PhotoView overload of the same pattern, passed straight to Picasso's into.
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.arebook_ico_).error(R.drawable.arebook_ico_)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }


    /**
     * 加载圈子 logo
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadCircleLogoIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.arebook_ico_).error(R.drawable.arebook_ico_)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }

    /**
     * 加载贴吧 Banner
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadCircleBanner(final Context mContext, final ImageView img, String url) {
        int width = ScreenUtils.getScreenWidth(mContext);
        int height = DensityUtils.dp2px(mContext, 150);
        // The scale type is set before the URL check, so it applies even when no URL is given.
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (url != null && !"".equals(url)) {
            // The background is cleared only when a URL is present; with a null or empty URL the
            // view's image and background stay as they were.
            img.setBackground(null);
            Picasso.with(mContext).load(url).placeholder(R.drawable.img_circle_banner).error(R.drawable.img_circle_banner)
                    .into(img);
        }
    }


    /**
     * 加载新闻 ,职业赛事, 图片
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadCareerEventIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url)
                    .placeholder(R.drawable.arebook_ico).error(R.drawable.arebook_ico)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }

    /**
     * 加载赛事排名 logo
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadCampaignRankLogoIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.arebook_ico).error(R.drawable.arebook_ico)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }

    /**
     * 加载赛事 Logo
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadCampaignLogoIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            // Resizes to 150 by 150 raw pixels, not dp, so the decoded size is the same at every
            // screen density.
            Picasso.with(mContext).load(url).resize(150, 150).placeholder(R.drawable.arebook_ico_).error(R.drawable.arebook_ico_).into(img);
        } else {
            img.setImageResource(R.drawable.arebook_ico_);
        }
    }

    /**
     * 加载赛事 Logo 添加
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadAddCampaignLogoIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            // Both sides come from DensityUtils.dp2px(100), so the image is resized to a square
            // box.
            Picasso.with(mContext).load(url)
                    .resize(DensityUtils.dp2px(mContext, 100), DensityUtils.dp2px(mContext, 100))
                    .placeholder(R.drawable.arebook_ico).error(R.drawable.arebook_ico)
                    .into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }
    /*加载赛事 Banner 添加*/
    @TargetApi(21)
    public static void loadAddCampaignBannerIMG(final Context mContext, final ImageView img, String url) {
        // The target box is the screen width by dp2px(200), and Picasso resizes the image to
        // exactly that box.
        int width = ScreenUtils.getScreenWidth(mContext);
        int height = DensityUtils.dp2px(mContext, 200);
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).resize(width, height).placeholder(R.drawable.arebook_ico_).error(R.drawable.arebook_ico_).into(img);
        } else {
            // A missing URL shows the campaign background, while loading and failed loads use the
            // app icon.
            img.setImageResource(R.drawable.campaign_background);
        }
    }

    /**
     * 加载比赛 赛程 logo
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadCampaignScheduleLogoIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            // Resized to a dp2px(60) square, smaller than the logo boxes above.
            Picasso.with(mContext).load(url).resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60)).placeholder(R.drawable.arebook_ico_).error(R.drawable.arebook_ico_).into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }

    /**
     * 加载赛事 通告 图
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadCampaignNoticePicIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            Picasso.with(mContext).load(url).placeholder(R.drawable.arebook_ico).error(R.drawable.arebook_ico).into(img);
        } else {
            img.setImageResource(R.drawable.icon_badge);
        }
    }

    /**
     * 加载广场的Banner
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadBannerIMG(final Context mContext, final ImageView img, String url) {
        int width = ScreenUtils.getScreenWidth(mContext);
        // Height is half the screen width, giving a 2:1 box; on a 1080-pixel-wide screen the image
        // is resized to 1080 by 540.
        int height = ScreenUtils.getScreenWidth(mContext) / 2;
        if (url != null && !"".equals(url)) {
            // Unlike most loaders here, no placeholder or error drawable is given.
            Picasso.with(mContext).load(url).resize(width, height).into(img);
        } else {
            img.setImageResource(R.drawable.campaign_background);
        }
    }

    /**
     * 宪章 保障的Banner
     *
     * @param mContext
     * @param img
     * @param url
     */
    @TargetApi(21)
    public static void loadConstitutionBannerIMG(final Context mContext, final ImageView img, String url) {
        int width = ScreenUtils.getScreenWidth(mContext);
        int height = DensityUtils.dp2px(mContext, 200);
        if (url != null && !"".equals(url)) {
            // Uses the default banner for placeholder and error, but a different drawable when the
            // URL is missing.
            Picasso.with(mContext).load(url).placeholder(R.drawable.default_banner).error(R.drawable.default_banner).resize(width, height).into(img);
        } else {
            img.setImageResource(R.drawable.campaign_background);
        }
    }

    /**
     * 加载HotCampaign的头图
     */
    @TargetApi(21)
    public static void loadHotCampaignBannerIMG(final Context mContext, final ImageView img, String url) {
        if (url != null && !"".equals(url)) {
            // No resize is requested, so the image is decoded at the size Picasso picks for the
            // view.
            Picasso.with(mContext).load(url).placeholder(R.drawable.campaign_banner).error(R.drawable.campaign_banner).into(img);
        } else {
            img.setImageResource(R.drawable.campaign_background);
        }
    }
}
