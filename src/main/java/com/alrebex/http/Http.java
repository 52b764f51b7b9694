/*
 * Helpers over HttpURLConnection for four jobs: resumable file downloads with an on-disk cache,
 * multipart file uploads with progress, and GET and POST calls that return the response body as a
 * UTF-8 string. downWithCache turns the URL into a local path with getFileCacheMenu. If that file
 * exists, it returns the path at once; otherwise downloadFile fetches into a ".temp" file and
 * renames it when done. getHttpRes reads every string response and unwraps gzip when the server
 * reports it. Downloads report progress through Prog on the calling thread, while uploads post
 * Progress callbacks to the UI thread.
 */
package com.alrebex.http;

import android.os.SystemClock;

import com.df.global.Global;
import com.df.global.MsgException;
import com.df.global.Sys;
import com.df.global.Var;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.message.BasicNameValuePair;

public class Http {
	/**
	 * 使用带缓存的下载方式
	 * @param url
	 * @return 文件路径
	 * @throws Exception
	 */
	public static String downWithCache(String url) throws Exception{
		return downWithCache(url,"file_cache",null);
	}

	/**
	 * 使用带缓存的下载方式
	 * @param url
	 * @return 文件路径
	 * @throws Exception
	 */
	public static String downWithCache(String url,Prog prog) throws Exception{
		return downWithCache(url,"file_cache",prog);
	}
	/**
	 * 使用带缓存的下载方式
	 * @param url 下载地址
	 * @param cache_menu 缓存目录
	 * @param prog 下载进度处理程序(若文件已存在则不调用)
	 * @return 本地文件路径
	 * @throws Exception
	 */
	public static String downWithCache(String url,String cache_menu,Prog prog) throws Exception{
		String menu=getFileCacheMenu(url, cache_menu);
		File file=new File(menu);
		// A cache hit rests on existence alone. An unfinished download never sits at this path,
		// because it is written under ".temp" and renamed only after the whole body has been read.
		if(file.exists()){//本地已缓存文件
			return menu;
		}else{
			// Creates the directory that getFileCacheMenu builds into, so RandomAccessFile can
			// create the ".temp" file there.
			new File(Sys.getDataDir()+cache_menu+"/").mkdirs();
			downloadFile(url, menu, prog, true);//下载
			return menu;
		}
	}
	/**
	 * 获取下载文件的缓存本地路径
	 * @param url
	 * @param cache_menu
	 */
	public static String getFileCacheMenu(String url,String cache_menu){
		int hash=url.hashCode();
		int start=url.length()-8;
		if(start<0){
			start=0;
		}
		return Sys.getDataDir()+cache_menu+"/"+hash+url.substring(start).replaceAll("/", "");
	}
	/**
	 * 通用文件下载接口
	 * @param url 下载地址
	 * @param menu 下载到本地的路径
	 * @param temp 是否使用临时文件下载,若使用则在完成后重命名
	 * @param prog 下载进度处理接口
	 */
	public static void downloadFile(String url,String menu,Prog prog,boolean temp)throws Exception {
		String oldMenu=menu;
		if(temp){
			menu=menu+".temp";
		}
		// The size of any leftover partial file is the resume offset. File.length gives 0 when the
		// file is absent, so a fresh download sends no Range header.
		long pos=new File(menu).length();
		HttpURLConnection con=null;
		int serverResponseCode=0;
		long contentLength = 0;
		String contentType=null;
		RandomAccessFile out = null;
		try {			
			con=(HttpURLConnection) (new URL(url)).openConnection();
			// An empty Accept-Encoding asks for the body unencoded, so byte counts match
			// Content-Length and Range offsets refer to raw bytes.
			con.setRequestProperty("Accept-Encoding", "");//采用非压缩方式
			con.setRequestProperty("User-Agent", "");
			if(pos>0){//设置字节流开始位置开始请求流
				con.setRequestProperty("Range", "bytes="+pos+"-");
			}
			contentLength=con.getContentLength();
			contentType=con.getContentType();
			serverResponseCode=con.getResponseCode();
		} catch (Exception e) {
			// serverResponseCode is still 0 here if connecting failed before getResponseCode
			// returned.
			throw new MsgException("网络链接失败!", "code:"+serverResponseCode);
		}
		if(contentType!=null&&contentType.indexOf("html")>=0){
			// An HTML reply stands for an error page. When resuming gets 200 or 416, the partial
			// file is deleted so the next attempt starts from zero.
			if(pos>0&&(serverResponseCode==200||serverResponseCode==416)){
				new File(menu).delete();
				throw new MsgException("文件已存在,或被修改!","code:"+serverResponseCode);
			}else{
				throw new MsgException("错误文件格式:"+contentType,"code:"+serverResponseCode);
			}
		}
		InputStream in = con.getInputStream();
		try {
			int len = 0;
			long completeSize = 0;
			byte[] b = new byte[1024 * 4];
			try {
				out=new RandomAccessFile(menu,"rws");//二进制读写
			} catch (Exception e) {
				throw new MsgException("文件打开失败!", e, menu);
			}
			// The client appends only on 206. Content-Length then counts just the remaining bytes,
			// so pos is added back: with pos=1000 and 4000 remaining, the total is 5000 and
			// progress starts at 1000. On any other code, writing starts at offset 0.
			if(pos>0&&con.getResponseCode()==206){//断点继传
				contentLength+=pos;
				completeSize = pos;
				out.seek(pos);
			}
			try{
				long t=0;
				while ((len = in.read(b)) != -1) {
					try {
						out.write(b, 0, len);
					} catch (Exception e) {
						throw new MsgException("文件写入失败!");
					}
					if(prog!=null){
						completeSize += len;
						// Reports at most about every 800 ms, plus once when the count reaches the
						// total. Because t starts at 0, the first chunk normally triggers a
						// report.
						if (completeSize == contentLength||	(SystemClock.uptimeMillis() - t) > 800) {
							t = SystemClock.uptimeMillis();
							// A false return cancels the download. The ".temp" file is kept and
							// the rename is skipped, so a later call resumes from its length.
							if (!prog.run(completeSize, contentLength)) {
								out.close();
								throw new MsgException("取消下载!");
							}
						}
					}
				}
			}catch(MsgException e){
				throw e;
			}catch(Exception e){
				throw new MsgException("网络异常,传输中断", e);
			}
		} finally {
			if(out!=null){
				try {
					out.close();
				} catch (Exception e2) {
				}
			}			
		}
		if(temp){
			try {
				new File(menu).renameTo(new File(oldMenu));
			} catch (Exception e) {
				throw new MsgException("文件重命名失败!", e, oldMenu);
			}
		}
	}
	/**
	 * Upload progress state filled in by postFile. Setting breakProgress stops the upload after
	 * the current chunk.
	 */
	public abstract static class Progress {
		public long completeSize,  fileSize;
	  public int percent;
	  public boolean breakProgress = false;
	  public abstract void run();
	 }
	 public static String postFile(String urlServer,String pathToOurFile,Progress prog) throws Exception
	 {
	  String lineEnd = "\r\n";
	  String twoHyphens = "--";
	  String boundary = "*****";
	  int maxBufferSize = 4096;	 
	  // An empty file never reaches the percentage division below, because read returns -1 at
	  // once.
	  if(prog!=null){
	     prog.fileSize=(new File(pathToOurFile)).length();
	  }

	     URL url = new URL(urlServer);
	     HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	     connection.setDoOutput(true);
	     connection.setDoInput(true);
	     connection.setUseCaches(false);

	     connection.setRequestMethod("POST");
	     connection.setRequestProperty("Accept-Encoding", "gzip");
	     connection.setRequestProperty("Connection", "Keep-Alive");
	     connection.setRequestProperty("Charset", "UTF-8");
	     connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

	        
	  FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));
	  DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

	  try{
	  // Multipart preamble: a boundary line, then a part named "qqfile" whose filename is the
	  // local path, then a blank line before the raw bytes.
	  outputStream.writeBytes(lineEnd+twoHyphens + boundary + lineEnd);
	  outputStream.writeBytes("Content-Disposition: form-data; name=\"qqfile\"; filename=\"" + pathToOurFile + "\"" + lineEnd);
	  outputStream.writeBytes(lineEnd);

	     byte[] buffer = new byte[maxBufferSize];
	  int bytesRead;
	  while ((bytesRead = fileInputStream.read(buffer, 0, maxBufferSize)) > 0) {
	   outputStream.write(buffer, 0, bytesRead);
	   if(prog==null){
	       continue;
	   }
	   prog.completeSize+=bytesRead;
	   // completeSize is only ever added to, so each upload needs a Progress that starts at zero.
	   // For example, 2048 of 8192 bytes gives 25.
	   prog.percent = (int) (prog.completeSize*100/prog.fileSize);
	   // run is queued on the UI thread, so the fields may have advanced by the time it executes.
	   // A breakProgress set inside run may only be seen after a later chunk.
	   Global.runOnUi(new Runnable() {			
			@Override
			public void run() {
				prog.run();			
			}
		});
	   if(prog.breakProgress){
	       break;
	   }
	  }
	  // The closing boundary is written even after a break, so the server gets a well-formed but
	  // truncated body.
	  outputStream.writeBytes(lineEnd+twoHyphens + boundary + twoHyphens + lineEnd);

	  int serverResponseCode=connection.getResponseCode();
	  if(serverResponseCode==200){
	     return getHttpRes(connection);
	     
	  }else{
	       throw new Exception("错误码:"+serverResponseCode);
	  }
	  }finally{
	  // Runs on both the return path and the throw path, releasing both streams.
	  outputStream.flush();
	  outputStream.close();		
	  fileInputStream.close();
	  }
	 }
	/**
	 * 获取HttpURLConnection响应的内容,并自动处理gzip压缩格式
	 * @param con
	 * @return
	 * @throws Exception
	 */
	public static String getHttpRes(HttpURLConnection con) throws Exception{
  	String content_encode=con.getContentEncoding();  	
  	// Unwraps the body only when Content-Encoding is exactly "gzip", which get and post ask for.
  	if(content_encode!=null&& content_encode.equals("gzip")){
  		return inputStream2String(new GZIPInputStream(con.getInputStream()));
  	}else{
  		return inputStream2String(con.getInputStream());
  	}
	}
	/**
	 * 页面请求快捷管道
	 * @param url
	 * @param param
	 * @return
	 */
	public static String postCatch(String url,BasicNameValuePair ...param){
		// Any failure shows a toast-style message and yields "", so callers see failure the same
		// way as an empty reply.
		String res = "";
		try {
			res = Http.post(url,param);
		} catch (Exception e) {
			Global.msg("网络异常");
		}				
		return res;
	}
	/**
	 * 输入流转为字符串
	 * @param in 输入流
	 * @return 返回UTF-8字符串
	 * @throws Exception
	 */
	public static String inputStream2String(InputStream in) throws Exception
	{
	 byte[] buf=new byte[1024];
	 int len=0;
	 ByteArrayOutputStream baos=new ByteArrayOutputStream();
	 // The whole body is buffered before decoding, so a multi-byte UTF-8 character split across
	 // 1024-byte reads stays intact.
	 while( (len=in.read(buf)) !=-1){
	  baos.write(buf, 0, len);
	 }
	 return baos.toString("UTF-8");
	}
	/**
	 * 用get方式请求服务器接口
	 * @param url 请求网址链接
	 * @return 请求返回内容
	 * @throws Exception
	 */
	public static String get(String url) throws Exception{
		HttpURLConnection con=(HttpURLConnection) (new URL(url)).openConnection();
		// No body: with output on, Android's connection would send the GET as a POST.
		con.setDoOutput(false);
		con.setRequestMethod("GET");
		con.setRequestProperty("Accept-Encoding", "gzip");
		con.setRequestProperty("User-Agent", "");
		return getHttpRes(con);
	}
	/**
	 * 用post方式请求服务器接口
	 * @param url 请求网址
	 * @param paras 提交的参数
	 * @return 服务器响应内容
	 * @throws Exception
	 */
	public static String post(String url,BasicNameValuePair ...paras) throws Exception{		 
		HttpURLConnection con=(HttpURLConnection) (new URL(url)).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Accept-Encoding", "gzip");
		con.setRequestProperty("User-Agent", "");
		StringBuffer params=new StringBuffer();
		for(BasicNameValuePair p:paras){
			// Values are URL-encoded but names are not. ("a","x y") becomes "a=x+y&".
			params.append(p.getName()+"="+URLEncoder.encode(p.getValue())+"&");
		}		
		// Every POST carries the user's uid, salt and version code, so Var.user must already be
		// set.
		params.append("ver_id="+Var.user.uid+"&ver_salt="+Var.user.salt+"&ver_code="+Sys.getVerCode());
		OutputStream outputStream=con.getOutputStream();
		outputStream.write(params.toString().getBytes());
		// getHttpRes opening the input stream is what completes the request and reads the reply.
		return getHttpRes(con);
	}
	/**
	 * Download callback, called on the downloading thread with bytes so far and the expected
	 * total.
	 */
	public static interface Prog{
		/**
		 * 下载调用方法
		 * @param down_len 已下载长度
		 * @param total_len 服务器文件总长度
		 * @return 返回false时取消下载
		 */
		public boolean run(long down_len,long total_len);
	}	
}
