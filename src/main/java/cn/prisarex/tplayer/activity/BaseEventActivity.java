/*
 * Abstract BaseActivity subclass that declares no members of its own.
 */
package cn.prisarex.tplayer.activity;

public abstract class BaseEventActivity extends BaseActivity {

}
