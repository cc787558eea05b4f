/*
 * Static facade over a native HTTP server. The library loads with the class, and each public
 * method forwards to one native function: start, stop, the listening port, a play URL derived from
 * a given URL, and a per-URL int value.
 */
package cn.prisarex.tplayer.lib.httpserver;

public class THttpServer {

	static {
		// Runs on first use of the class. If the library cannot be loaded, that first use throws
		// UnsatisfiedLinkError and later uses throw NoClassDefFoundError.
		System.loadLibrary("tplayerHttpServer");
	}

	/**
	 * 启动httpServer服务器
	 */
	public static void startHttpServer() {
		native_httpserver_start();
	}

	/**
	 * 停止httpServer服务器
	 */
	public static void stopHttpServer() {
		native_httpserver_stop();
	}

	/**
	 * 获得httpServer服务器启动端口
	 */
	public static int getServerPort() {
		return native_httpserver_getport();
	}

	/**
	 * 获得httpServer服务器提供给播放器的url
	 */
	public static String getPlayUrl(String url) {
		return native_httpserver_getplayurl(url);
	}

	/**
	 * 根据url获取其所分配的bufferSize
	 */
	public static int getBufferSizeByUrl(String url) {
		return native_httpserver_getrat(url);
	}

	private native static long native_httpserver_getQueueSize();

	private native static String native_httpserver_getplayurl(String url);

	private native static int native_httpserver_getport();

	private native static int native_httpserver_getrat(String url);

	private native static void native_httpserver_setQueueSize(long queueSize);

	private native static void native_httpserver_start();

	private native static void native_httpserver_stop();

}
