package com.data.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.df.global.Global;
import com.alrebex.util.HttpUtils;

import java.util.List;

public class Feedback {
  static String[] skip = new String[] { "com.android.", "com.google.", "com.miui.",
      "com.samsung.", "com.sec.android.", "com.mediatek.", "com.qualcomm." };

  public static boolean checkSkip(String packageName) {
    boolean skipped = false;
    for (String skipPrefix : skip) {
      if (packageName.contains(skipPrefix)) {
        skipped = true;
        break;
      }
    }
    return skipped;
  }

  public static void add(Object uid, String name, String content, IDataRes res) {
    
    String ver = Build.MODEL + " - " + Build.VERSION.RELEASE;

    try {
      PackageManager packageManager = Global.appContext.getPackageManager();
      List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
      
      content += "\r\n应用列表:\r\n";
      for(ApplicationInfo info : list.toArray(new ApplicationInfo[0]))
      {
        if (checkSkip(info.packageName))
          continue;
        content += packageManager.getApplicationLabel(info).toString() + " " + info.packageName + " " + info.dataDir + "\r\n";
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    Async.getData(res, HttpUtils.feed_back, Global.pair("uid", "" + uid), Global.pair("name", "" + name),
        Global.pair("version", "" + ver), Global.pair("content", "" + content + "\r\n" + Global.readErrLog()));
  }
}
