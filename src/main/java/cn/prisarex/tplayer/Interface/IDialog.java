/*
 * Contract for a dialog that can be shown, dismissed and fed buffering progress as a percent.
 */
package cn.prisarex.tplayer.Interface;

public interface IDialog {
	public void show();
	public void dismiss();
	public void setBufferingPercentage(int percent);
}
