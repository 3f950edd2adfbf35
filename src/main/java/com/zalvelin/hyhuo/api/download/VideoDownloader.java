/*
 * Runs video downloads keyed by a name cut from each URL, tracking active transfers in handlers
 * and their progress buttons in buttons, and mirrors each change into the HyVideo record through
 * VideoDb. download starts a transfer while fewer than maxConcurrent are active and otherwise only
 * queues the URL; the afinal callbacks then report progress, completion or failure.
 * updateButtonState is the shared step for each state change: it drops finished or failed entries
 * from handlers and updates or releases the button. State numbers 0 to 4 mean downloading,
 * waiting, paused, finished and failed, matching the order of statusLabels.
 */
package com.zalvelin.hyhuo.api.download;

import com.zalvelin.hyhuo.bean.HyVideo;
import com.zalvelin.hyhuo.db.VideoDb;
import com.zalvelin.hyhuo.util.FileUtil;
import com.zalvelin.hyhuo.util.LogUtil;
import com.zalvelin.hyhuo.widget.buttonProgress.AnimDownloadProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class VideoDownloader {
	private String[] statusLabels=new String[]{"下载中","等待","暂停","已完成","失败"};
	
	/**
	 * When false, updateProgress leaves buttons untouched, though onLoading still saves the
	 * progress to the record.
	 */
	private boolean showProgress=false;
	/**
	 * Limit on the number of entries in handlers; a download past it is only added to
	 * waitingQueue.
	 */
	int maxConcurrent=200;
	private static VideoDownloader instance = null;

	
	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static VideoDownloader getInstance() {
		if(instance == null){
			instance = new VideoDownloader();
		}
		return instance;
	}


    //等待下载的队列
	private List<String> waitingQueue=null;

    //正在下载的视频控制器
	private Map handlers=new HashMap();

    //按钮View
	private Map buttons=new HashMap();

    private VideoDb videoDb = VideoDb.getInstance();

	public FileUtil fileUtils = new FileUtil();
    //本地存放的路径
    private  String downloadDir=fileUtils.getAppDir();



    public VideoDownloader() {
	}
	public void download(String url,AnimDownloadProgressButton button,HyVideo video){
		String fileName=fileNameOf(url);
		LogUtil.log("DownVideo**"+url+"****fileName:"+fileName);
		//如果已经在下载
		if(buttons.get(fileName)!=null||handlers.get(fileName)!=null){
			return;
		}
		// The duplicate check above also looks at handlers, since buttons gets an entry only when a
		// button is passed.
		if(button!=null){
			buttons.put(fileName, button);
		}
		// Under the limit the transfer starts and the record is saved as downloading with its
		// target path; otherwise the button is marked waiting and the record is left unchanged.
		if(handlers.size()<maxConcurrent){
			startDownload(url, downloadDir+fileName, fileName,video);
			updateButtonState(fileName, 0);
            video.setState(0);
            video.setVideoFile(downloadDir+fileName);
            videoDb.updateVideo(video);
		}else{
			enqueue(url);
			updateButtonState(fileName, 1);
		}
	}
	private void enqueue(String url){
		if(waitingQueue==null){
			waitingQueue=new ArrayList<String>();
		}
		waitingQueue.add(url);
	}
	public void startDownload(String url,String path,final String fileName,final HyVideo video){
        LogUtil.log("DownVideo**"+url+"****path:"+path);

        HttpHandler<File> handler = new FinalHttp().download(url,path,true, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				onFileDownloaded((File)t);
			}
            @Override
            public void onStart() {
                super.onStart();
            }

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// Percent of bytes received, e.g. current 500 of count 2000 gives 25; the record
				// is written to the database on every progress callback.
				int progress=(int)(((double)current/count)*100.0);
				updateProgress(fileName,progress);
				video.setProgress(progress);
                videoDb.updateVideo(video);
				LogUtil.log(fileName+"^^^^count:"+count+",current:"+current+",progress："+progress);
			}

            //成功之后 处理下载完成的视频
			public void onFileDownloaded(File file) {
				super.onSuccess(file);
				LogUtil.log("onSuccess=##="+fileName+","+handlers.size()+",");
				updateButtonState(fileName, 3);
                video.setProgress(100);
                video.setState(3);
                video.setDownTime(System.currentTimeMillis());
                videoDb.updateVideo(video);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				boolean flag=false;
				if(strMsg!=null){
					// A failure message containing this text is treated as the file already being
					// complete, so the video is marked finished rather than failed.
					if(strMsg.indexOf("maybe you have download")!=-1){
						LogUtil.log("onFailure=##=^^^onFailure*"+"已存在下一个"+strMsg);
						updateButtonState(fileName, 3);
                        video.setProgress(100);
                        video.setState(3);
                        videoDb.updateVideo(video);
					}else{
						LogUtil.log(strMsg+",onFailure=##="+"其它的错误！！！");
						flag=true;
					}
				}else{
					// A null message is treated as a failure, the same as any other unmatched
					// message.
					LogUtil.log("onFailure=##="+errorNo+"**********失败再开始"+"*****onFailure*");
					flag=true;
				}
				if(flag){
					updateButtonState(fileName, 4);
                    video.setState(4);
                    videoDb.updateVideo(video);
				}
			}

			;
		});
		// Stored after the download call returns so stopDownload can find and stop the transfer by
		// name.
		handlers.put(fileName, handler);
	}
	
	public void stopDownload(String url, HyVideo video){
		String fileName=fileNameOf(url);
		HttpHandler h=(HttpHandler)handlers.get(fileName);
		// Does nothing unless the name has an active handler, so a queued download cannot be
		// paused here.
		if(h!=null){
            h.stop();
            handlers.remove(fileName);
            video.setState(2);
            videoDb.updateVideo(video);
            updateButtonState(fileName, 2);
            LogUtil.log("******************stopDown***********");
		}
	}
	
	public void setShowProgress(boolean flag){
		showProgress=flag;
	}
	/**
	 * Only moves an already registered button into its progress display; nothing happens when
	 * showProgress is false.
	 */
	public synchronized void updateProgress(String fileName, int progress){
		if(showProgress){
			AnimDownloadProgressButton btn=(AnimDownloadProgressButton)buttons.get(fileName);
			if(btn!=null){
				btn.setState(1);
				btn.setTextAndProgress("下载中",progress);
										}
		}
	}
	/**
	 * A finished or failed download leaves handlers whether or not a button is registered; the
	 * rest of the cleanup happens only when one is.
	 */
	private void updateButtonState(String fileName, int state){
		if(state==3||state==4){
			handlers.remove(fileName);
		}
		AnimDownloadProgressButton btn=(AnimDownloadProgressButton)buttons.get(fileName);
		if(btn!=null){
			// The state number is also stored as the view's tag.
			btn.setTag(state);
			switch(state){
			case 0:	//START
				btn.setState(1);
				btn.setCurrentText(statusLabels[0]);
				break;
			case 1:
				btn.setCurrentText(statusLabels[1]);
				break;
			case 2:
				btn.setCurrentText(statusLabels[2]);
				// Removing the button lets download start this file again.
				buttons.remove(fileName);
				break;
			case 3:
				btn.setState(0);
				btn.setCurrentText("设为桌面");
				buttons.remove(fileName);
				break;
			case 4:
				btn.setState(0);
				btn.setCurrentText("重新下载");
				buttons.remove(fileName);
				break;
			default:
				break;
			}
		}		
	}
	private String fileNameOf(String url){
		// Takes the text after the last slash and drops its final four characters, e.g.
		// .../clips/abc.mp4 gives abc; two URLs ending in the same file name share one entry.
		return url.substring(url.lastIndexOf("/")+1,url.length()-4);
	}
}
