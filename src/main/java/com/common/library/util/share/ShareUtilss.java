/*
 * Wraps the Umeng share SDK in a process-wide singleton that sends text, images, links, music,
 * video, files, emoji and mini-program cards to the platform chosen by init. Each share method
 * builds an SDK media object and hands it to a ShareAction whose callback is this same instance.
 * The share methods all read share_media, so callers must run init first. The outcome callbacks
 * show a toast and post a ShareEvent on the default EventBus, where subscribers learn the result.
 * The host activity must pass its activity results to onActivityResult. The singleton also caches
 * the prepared local video and the local text file, so later calls reuse them.
 */
package com.common.library.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.common.library.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

public class ShareUtilss implements UMShareListener {
    /**
     * Platform target written only by init and read by every share call; it is null until init
     * runs, and because the instance is shared, one caller's init changes the target for all
     * callers.
     */
    private SHARE_MEDIA share_media;

    private ShareUtilss() {
    }

    /**
     * volatile is needed for the double-checked locking in getSingleton, so another thread cannot
     * see a reference to an object that is not yet fully built.
     */
    private static volatile ShareUtilss singleton;

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static ShareUtilss getSingleton() {
        if (singleton == null) {
            synchronized (ShareUtilss.class) {
                if (singleton == null) {
                    singleton = new ShareUtilss();
                }
            }
        }
        return singleton;
    }

    /**
     * A mediaType of 0 selects WEIXIN, and any other value (1, -1, 5) selects WEIXIN_CIRCLE. It
     * returns this so calls can chain, as in getSingleton().init(0).shareText(activity, "hi").
     */
    public ShareUtilss init(int mediaType){
        if (mediaType == 0){
            share_media=SHARE_MEDIA.WEIXIN;
        }else {
            share_media=SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        return this;
    }

    /**
     * These three callbacks map the SDK result to ShareEvent codes 0, 1 and 2; a subscriber only
     * gets the event if it is registered on the default EventBus when the post happens.
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtils.show( "分享成功");
        EventBus.getDefault().post(new ShareEvent(0));
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtils.show( "分享失败");
        EventBus.getDefault().post(new ShareEvent(1));
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ToastUtils.show( "分享取消");
        EventBus.getDefault().post(new ShareEvent(2));
    }

    /**
     * The start of a share posts no event and shows no toast, so subscribers see only the final
     * outcome.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    /**
     * The calling activity's onActivityResult must forward here, otherwise the SDK never receives
     * the platform app's reply and the result callbacks above may not fire.
     */
    public void onActivityResult(Context context, int requestCode,
                                 int resultCode, Intent data) {
      UMShareAPI.get(context).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 以文字方式分享，用户选择的目标为 微信
     * 第一个参数上下文 第二个参数为文字内容
     *
     */
    public void shareText(Activity activity, String shareText) {
        new ShareAction(activity).withText(shareText).setPlatform(share_media).setCallback(this).share();
    }

    /**
     * 分享本地图片 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数数为图片id 想要显示的图片，
     * 第三个参数为图片id 设置分享内容中的缩略图
     */
    public void shareImageLocal(Activity activity, int resImage, int resThumb) {
        // Both image and thumbnail come from resource ids; the thumbnail is attached to the image
        // rather than passed to ShareAction on its own.
        UMImage image = new UMImage(activity, resImage);//资源文件
        UMImage thumb = new UMImage(activity, resThumb);
        image.setThumb(thumb);
        new ShareAction(activity)
                .withMedia(image)//设置分享内容
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * 分享网络图片 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数数为图片url 想要显示的图片，
     * 第三个参数为图片id 设置分享内容中的缩略图
     */
    public void shareImageNet(Activity activity, String networkImage, int resThumb) {
        // Only the main image comes from the URL; the thumbnail is still a local resource.
        UMImage image = new UMImage(activity, networkImage);//网络图片
        UMImage thumb = new UMImage(activity, resThumb);
        image.setThumb(thumb);
        new ShareAction(activity)
                .withMedia(image)//设置分享内容
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * 分享图片文件Bitmap 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数数为图片文件Bitmap 想要显示的图片，
     * 第三个参数为图片id 设置分享内容中的缩略图
     */
    public void shareImageBitmap(Activity activity, Bitmap bitmap, int resThumb) {
        UMImage image = new UMImage(activity, bitmap);
        UMImage thumb = new UMImage(activity, resThumb);
        image.setThumb(thumb);
        new ShareAction(activity)
                .withMedia(image)//设置分享内容
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * 分享链接 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数标题 第三个参数 描述 第四个信息地址
     * 第五个参数设置缩略图
     */
    public void shareUrl(Activity activity, String title, String descrip, String url, int resThumb) {
        // The web card takes its title, thumbnail and description from the arguments, and the URL
        // is what the recipient opens.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(activity, resThumb));  //缩略图
        web.setDescription(descrip);//描述
        new ShareAction(activity)
                .withMedia(web)//设置分享内容
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * 分享音乐 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数 音乐的url地址
     * 第三个参数设置缩略图
     */
    public void shareMusic(Activity activity, String musicUrl, int resThumb) {
        // Title and description are fixed strings, not arguments. musicUrl serves as both the
        // audio source and the target link.
        UMusic uMusic = new UMusic(musicUrl);
        uMusic.setTitle("This is music title");
        uMusic.setThumb(new UMImage(activity, resThumb));
        uMusic.setDescription("my description");
        uMusic.setmTargetUrl(musicUrl);
        new ShareAction(activity)
                .withMedia(uMusic)//设置分享内容
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * 分享视频 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数 视频的url地址
     * 第三个参数设置缩略图
     */
    public void shareVideo(Activity activity, String videoUrl, int resThumb) {
        // As with music, the title and description are fixed strings and only the URL and
        // thumbnail come from the caller.
        UMVideo video = new UMVideo(videoUrl);
        video.setThumb(new UMImage(activity, resThumb));
        video.setTitle("This is video title");
        video.setDescription("my description");
        new ShareAction(activity)
                .withMedia(video)//设置分享内容
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * Set once after the first successful asset copy and then reused by every later call, even if
     * a different fileName is passed.
     */
    private UMVideo localVideo;
    /**
     * 分享本地视频 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数 assets中的视频名称 第三个参数标题
     * 第4个参数文案
     *
     */
    public void shareLocalVideo(Activity activity, String fileName, String title, String content) {
        // The copy runs only while nothing is cached. The directory is external files dir plus
        // umeng_cache, and mkdir creates only that last level.
        if (localVideo == null) {
            String filePath = activity.getExternalFilesDir(null) + File.separator + "umeng_cache";
            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            AssetManager am = activity.getAssets();
            // The try-with-resources closes the asset stream; writeFile also closes it, and a
            // second close is harmless.
            try (InputStream is = am.open(fileName)) {
                // If opening or copying fails, localVideo stays null: this share reports the
                // failure and the next call tries the copy again.
                boolean result = writeFile(filePath + File.separator + fileName, is);
                if (result) {
                    File file = new File(filePath + File.separator + fileName);
                    localVideo = new UMVideo(file);
                }
            } catch (Throwable e) {

            }
        }
        // With no video ready, onError runs with a null throwable, so the caller still gets the
        // failure toast and ShareEvent(1) without any share screen opening.
        if (localVideo == null) {
            onError(share_media, null);
            return;
        }
            // content goes in as text and title as the subject, next to the video.
            new ShareAction(activity)
                    .withMedia(localVideo)
                    .withText(content)
                    .withSubject(title)
                    .setPlatform(share_media)
                    .setCallback(this)
                    .share();
    }

    /**
     * 分享文字和图片 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数为 网络图片的URL地址
     * 第三个参数设置缩略图
     * 第四个参数文字内容
     */
    public void shareTextAndImage(Activity activity, String networkImageUrl, int resThumb, String shareText) {
        // Text and image go out in one ShareAction; the thumbnail comes from a resource while the
        // image comes from the URL.
        UMImage image = new UMImage(activity, networkImageUrl);
        UMImage thumb = new UMImage(activity, resThumb);
        image.setThumb(thumb);
        new ShareAction(activity)
                .withText(shareText)
                .withMedia(image)
                .setPlatform(share_media)
                .setCallback(this).share();
    }


    /**
     * 分享文字和多张图片 用户选择的目标为 微信
     * 第一个参数上下文 第二个参数为 网络图片的URL地址
     * 第三个参数设置缩略图
     * 第四个参数为第二张图片的地址
     * 5参数为新浪分享时从assets复制的文件名 分享多张图片
     */
    private UMImage sinaImageLocal_1, sinaImageLocal_2;//新浪只能分享本地图片
    /**
     * The Sina branch copies the assets named in extra into the external files dir, then shares
     * the fixed files datu.jpg and logo.png from there. Other platforms share one image from the
     * strUmImageLocal string and one from strUmImageNet.
     */
    public void shareMulImage(final Activity activity, String strUmImageLocal, int resThumb, String strUmImageNet, String... extra) {
        //新浪
        if(share_media==SHARE_MEDIA.SINA){
            prepareSinaImages(activity,extra);
            // The copies started by prepareSinaImages run on their own threads, so this method
            // goes on without waiting for them to finish.
            File fileDatu = new File(activity.getExternalFilesDir(null) + "/datu.jpg");
            File fileLogo = new File(activity.getExternalFilesDir(null) + "/logo.png");
            sinaImageLocal_1 = new UMImage(activity, fileDatu);
            sinaImageLocal_2 = new UMImage(activity, fileLogo);
            new ShareAction(activity)
                    .withText("多图分享")
                    .withMedias(sinaImageLocal_1, sinaImageLocal_2)
                    .setPlatform(share_media)
                    .setCallback(this)
                    .share();
        }else {
            // The second image uses the same URL for both picture and thumbnail, while the first
            // takes its thumbnail from resThumb.
            UMImage image = new UMImage(activity, strUmImageLocal);
            UMImage thumb = new UMImage(activity, resThumb);
            image.setThumb(thumb);
            UMImage image1 = new UMImage(activity, strUmImageNet);
            UMImage thumb2 = new UMImage(activity, strUmImageNet);
            image1.setThumb(thumb2);
            new ShareAction(activity)
                    .withText("多图分享")
                    .withMedias(image, image1)
                    .setPlatform(share_media)
                    .setCallback(this).share();
        }
    }

    /**
     * Cached file shared by every shareLocalFile call; once set, the preparation block is skipped
     * for good.
     */
    private File localfile;

    /**
     * 分享缓存目录中的本地文件 用户选择的目标为 微信
     *
     * @param shareText   分享文字
     * @param shareTitle  分享主题
     * @param fileContent 文件为空时写入的内容
     */
    public void shareLocalFile(Activity activity, String shareText, String shareTitle, String fileContent) {
        if (localfile == null) {
            // The path matches shareLocalVideo's umeng_cache directory, with the fixed file name
            // localFile.txt.
            String filePath = activity.getExternalFilesDir(null) + File.separator + "umeng_cache";
            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            localfile = new File(filePath + File.separator + "localFile.txt");
            if (!localfile.exists()) {
                try {
                    // If creation fails, the trace is printed and the code goes on with localfile
                    // still set, so later calls skip preparation.
                    localfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] data = SocializeUtils.File2byte(localfile);
            // fileContent is written only when the file is empty, so any existing content is kept
            // and a new fileContent on later calls has no effect.
            if (data.length <= 0) {
                byte[] tempData = fileContent.getBytes();
                try {
                    // The stream is closed only on success; if the write throws, the exception is
                    // printed and execution carries on to the share.
                    FileOutputStream os = new FileOutputStream(localfile);
                    os.write(tempData);
                    os.flush();
                    os.close();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        new ShareAction(activity)
                .withFile(localfile)
                .withText(shareText)
                .withSubject(shareTitle)
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * 分享文件 用户选择的目标为 微信
     *
     * @param fileName 文件名称
     * @param shareUrl 分享文字
     * @param shareTxt 分享主题
     */
    public void shareFile(Activity activity, String fileName, String shareUrl, String shareTxt) {
        // getFilesDir and fileName are joined with no separator, so fileName needs a leading
        // slash: "/a.txt" gives files/a.txt, while "a.txt" gives a sibling named filesa.txt.
        File tempFile = new File(activity.getFilesDir() + fileName);
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] data = SocializeUtils.File2byte(tempFile);
        // An empty or newly created file gets the fixed text before sharing, so the shared file
        // always has some bytes when the write succeeds.
        if (data.length <= 0) {
            String shareContent = "U-share分享";
            byte[] tempData = shareContent.getBytes();

            try {
                FileOutputStream os = new FileOutputStream(tempFile);
                os.write(tempData);
                os.flush();
                os.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // As in the javadoc, shareUrl becomes the text and shareTxt the subject.
        new ShareAction(activity)
                .withFile(tempFile)
                .withText(shareUrl)
                .withSubject(shareTxt)
                .setPlatform(share_media)
                .setCallback(this).share();
    }

    /**
     * 设置表情图片分享 用户选择的目标为 微信
     * 第二个参数 设置表情图片的本地或网络地址
     * 第三个表情图片的缩略图
     */
    public void shareEmoji(Activity activity, String emojiUri, int thumb) {
        // emojiUri may be a local path or a network address; the thumbnail comes from a resource
        // id.
        UMEmoji emoji = new UMEmoji(activity, emojiUri);
        UMImage image = new UMImage(activity, thumb);
        emoji.setThumb(image);
        new ShareAction(activity)
                .withMedia(emoji)
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * 分享小程序
     * title: 标题
     * describe: 描述
     * netLink: 不支持小程序时使用的h5分享页
     * netIconRes: 缩略图资源
     */
    public void shareMINApp(Activity activity, String title, String describe, String netLink, int netIconRes) {
        // netLink is the page used where mini-programs are not supported. The path and user name
        // below are fixed strings, so every call opens the same mini-program page.
        UMMin umMin = new UMMin(netLink);
        UMImage thumb = new UMImage(activity, netIconRes);//资源缩略图
        umMin.setThumb(thumb);
        umMin.setTitle(title);
        umMin.setDescription(describe);
        umMin.setPath("pages/page10007/page10007");//小程序分享路径
        umMin.setUserName("YOUR_MINI_PROGRAM_ID");//小程序原始id
        new ShareAction(activity)
                .withMedia(umMin)//设置分享内容
                .setPlatform(share_media)
                .setCallback(this)
                .share();
    }

    /**
     * Copies the stream in 4112-byte chunks and returns true only after everything is written and
     * both streams are closed. A missing target gives false; any other IOException goes up to the
     * caller, which in shareLocalVideo catches it and leaves localVideo null.
     */
    private boolean writeFile(String filePath, InputStream is) throws IOException {
        boolean res = false;
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            int buf_size = 4112;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            is.close();
            fos.flush();
            fos.close();
            res = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 开启新线程，将assets中的图片复制到应用外部文件目录中
     */
    private void copyFile(final Activity activity, final String fileName) {
        // The copy is skipped when the target already exists. Otherwise it runs on a new thread,
        // so this method returns before the file is complete, and copy errors are only printed.
        final File file = new File(activity.getExternalFilesDir(null).getPath() + "/" + fileName);
        if (!file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = activity.getAssets().open(fileName);
                        OutputStream os = new FileOutputStream(file);
                        byte[] bytes = new byte[1444];
                        int len = 0;
                        while ((len = is.read(bytes)) != -1) {
                            os.write(bytes, 0, len);
                        }
                        is.close();
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    //准备Sina的图片
    private void prepareSinaImages(Activity activity, String... extra) {
        // Each name is copied to a file of the same name in the external files dir, each on its
        // own thread.
        for (String item : extra) {// 创建图片的的保存地址
            copyFile(activity, item);
        }
    }
}
