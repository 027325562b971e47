/*
 * Downloads a ';'-separated resource list on its own thread, handing the entries one after another
 * to a new DownLoadFile each.
 */
package com.bralatia.lianlian.iqiyi;

/**
 * 资源列表下载线程，列表以';'分割，每项为"path+force"
 */
public class DownLoadListFile extends Thread {
    private MainActivity hostActive;
    private String fileList;

    public DownLoadListFile(MainActivity activity, String list) {
        hostActive = activity;
        fileList = list;
    }

    @Override
    public void run() {
        for (String file : fileList.split(";")) {
            // Blank entries such as " " are skipped; kept entries are passed on untrimmed.
            if (!file.trim().equals("")) {
                new DownLoadFile(hostActive).download(file);
            }
        }
    }
}
