/*
 * Event wrapping one integer command code, fixed at construction.
 */
package cn.prisarex.tplayer.eventbus;

public class PlayerEvent extends BaseEvent {
	private int command;

	public PlayerEvent(int command) {
		this.command = command;
	}

	public int getCommand() {
		return command;
	}
}
