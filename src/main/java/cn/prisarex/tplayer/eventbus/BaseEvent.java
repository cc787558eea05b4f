/*
 * Empty common supertype for the event classes in this package.
 */
package cn.prisarex.tplayer.eventbus;

public class BaseEvent {
}
