/*
 * Lifecycle contract with start and stop, implemented by BaseDlnaCenter.
 */
package cn.prisarex.tplayer.lib.dlna;

public interface IDlnaCenter {
	void start();

	void stop();
}
