/*
 * Exposes methods that page script in a WebView can call through @JavascriptInterface, plus a
 * private helper that walks the img tags of an HTML string. Calls from script arrive on the
 * WebView's bridge thread, not the main thread, so any UI work added here has to be posted to the
 * main thread.
 */
package com.drasadex.group.mall.ui.mvp.event

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import java.util.regex.Matcher
import java.util.regex.Pattern

class MyTagJavaInterface(val context: Context) {
    @JavascriptInterface
    fun openImage(img:String,pos:Int){
        Log.e("shit", "openImage: $img")
    }
    @JavascriptInterface
    fun content(message: String) {
    }
    @JavascriptInterface
    fun pay(num:Int){

    }
    companion object{
        private fun getImgStr(htmlStr: String): String{
            var htmlStr=htmlStr
            // The greedy .* runs to the last src on the same line, so several img tags on one line
            // can come back as a single match.
            val regEx_img = "<img.*src\\s*=\\s*(.*?)[^>]*?>"
            var p_image: Pattern
            var m_image: Matcher

            p_image=Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE)
            m_image=p_image.matcher(htmlStr)
            while (m_image.find()){
                val img: String=m_image.group()
                //获取到所有的src
                val matcher= Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img)
                while (matcher.find()){
                    val src=matcher.group(1)
                    if(src.contains("http")){
                        htmlStr=htmlStr.replace(src,src)
                    }
                }
            }
            return htmlStr
        }
    }
}
