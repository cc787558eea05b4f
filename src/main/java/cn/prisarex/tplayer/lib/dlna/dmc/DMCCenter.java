/*
 * Wraps a native DLNA control-point library. The public exe_* methods pass commands straight to
 * native_cmd_* calls and return their status, while results and device events come back through
 * the private On* callbacks. Each callback fans its event out to every listener in the matching
 * list. The server and renderer callbacks also keep two maps keyed by usn, so getDmsDeviceList,
 * getDmrDeviceList, exe_getms and exe_getmr can answer from Java. Class loading runs native_init
 * once, the constructor runs native_setup, and start and stop bind the native side to the
 * manager's context id.
 */
package cn.prisarex.tplayer.lib.dlna.dmc;

import cn.prisarex.tplayer.lib.dlna.BaseDlnaCenter;
import cn.prisarex.tplayer.lib.dlna.DlnaDevice;
import cn.prisarex.tplayer.lib.dlna.DlnaFile;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;
import cn.prisarex.tplayer.lib.dlna.DlnaMediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Extends BaseDlnaCenter; its start and stop run before the native start and stop here.
 */
public class DMCCenter extends BaseDlnaCenter {

	private static final String TAG = DMCCenter.class.getSimpleName();
	private int mDmcCenterContext;
	/**
	 * Media servers reported by OnMSAdded and not yet removed, keyed by usn. A second add with the
	 * same usn replaces the earlier device, so the map holds at most one device per usn.
	 */
	private HashMap<String, DlnaDevice> mDmsDeviceMap = new HashMap<String, DlnaDevice>();
	/**
	 * Same bookkeeping for media renderers, fed by OnMRAdded and OnMRRemoved.
	 */
	private HashMap<String, DlnaDevice> mDmrDeviceMap = new HashMap<String, DlnaDevice>();
	/**
	 * Each listener list stays null until its first add call. While it is null, the matching On*
	 * callbacks skip dispatch entirely, so events that arrive before registration are lost rather
	 * than queued.
	 */
	private List<DmcDeviceListener> mDmcDeviceListenerList;
	private List<DmcAVTransportListener> mDmcAVTransportListenerList;
	private List<DmcConnectionManagerListener> mDmcConnectionManagerListenerList;
	private List<DmcRenderingListener> mDmcRenderingListenerList;
	private List<DmcContentDiractoryListener> mDmcContentDiractoryListenerList;

	// 文件节点类型
	public static final String S_TYPE_VIDEO = "object.item.videoItem";
	/**
	 * These and the video type above are UPnP object class strings. exe_search passes one of them
	 * to the native search, and exe_search() with no argument uses the video type.
	 */
	public static final String S_TYPE_AUDIO = "object.item.audioItem";
	public static final String S_TYPE_IMAGE = "object.item.imageItem";
	public static final String S_TYPE_PLAYLIST = "object.container.playlistContainer";
	public static final String S_TYPE_MUSICABUM = "object.container.album.musicAlbum";
	public static final String S_TYPE_MUSICGENRE = "object.container.genre.musicGenre";
	public static final String S_TYPE_MUSICARTIST = "object.container.person.musicArtist";
	
	/**
	 * MediaServer：某设备增加
	 */
	@SuppressWarnings("unused")
	private void OnMSAdded(String usn, String usnType, String friendlyName) {
		// The native stack calls the private On* callbacks by name, so their names and parameter
		// lists stay as they are.
		DlnaDevice device = new DlnaDevice(usn, usnType, friendlyName);
		// Stores the same instance that listeners receive, so exe_getms can later return it by
		// usn.
		mDmsDeviceMap.put(usn, device);
		if (mDmcDeviceListenerList != null) {
			for (DmcDeviceListener dmcDeviceListener : mDmcDeviceListenerList) {
				dmcDeviceListener.OnMSAdded(device);
			}
		}
	}

	/**
	 * MediaServer：某设备移除
	 */
	@SuppressWarnings("unused")
	private void OnMSRemoved(String usn, String usnType, String friendlyName) {
		// Removal runs even when no device listener is registered, keeping the map in step with
		// the events received.
		mDmsDeviceMap.remove(usn);
		if (mDmcDeviceListenerList != null) {
			// Listeners get a newly built device carrying the removed usn, not the instance that
			// was stored in the map. An identity check (==) against the device from OnMSAdded will
			// therefore not match.
			DlnaDevice device = new DlnaDevice(usn, usnType, friendlyName);
			for (DmcDeviceListener dmcDeviceListener : mDmcDeviceListenerList) {
				dmcDeviceListener.OnMSRemoved(device);
			}
		}
	}

	/**
	 * MediaServer：某设备某属性变化
	 */
	@SuppressWarnings("unused")
	private void OnMSStateVariablesChanged(String string) {
		// Only notifies listeners; neither device map changes on a state change.
		if (mDmcDeviceListenerList != null) {
			for (DmcDeviceListener dmcDeviceListener : mDmcDeviceListenerList) {
				dmcDeviceListener.OnMSStateVariablesChanged();
			}
		}
	}

	/**
	 * MediaRender：某设备增加
	 */
	@SuppressWarnings("unused")
	private void OnMRAdded(String usn, String usnType, String friendlyName) {
		DlnaDevice device = new DlnaDevice(usn, usnType, friendlyName);
		// A repeat report for a known usn replaces the stored renderer, and listeners see
		// OnMRAdded again. Example: two adds for usn X leave one map entry (the second device) but
		// produce two listener calls.
		mDmrDeviceMap.put(usn, device);
		if (mDmcDeviceListenerList != null) {
			for (DmcDeviceListener dmcDeviceListener : mDmcDeviceListenerList) {
				dmcDeviceListener.OnMRAdded(device);
			}
		}
	}

	/**
	 * MediaRender：某设备移除
	 */
	@SuppressWarnings("unused")
	private void OnMRRemoved(String usn, String usnType, String friendlyName) {
		mDmrDeviceMap.remove(usn);
		if (mDmcDeviceListenerList != null) {
			// As with servers, listeners get a fresh device object, separate from the one removed
			// from the map.
			DlnaDevice device = new DlnaDevice(usn, usnType, friendlyName);
			for (DmcDeviceListener dmcDeviceListener : mDmcDeviceListenerList) {
				dmcDeviceListener.OnMRRemoved(device);
			}
		}
	}

	/**
	 * MediaRender：某设备某属性变化
	 */
	@SuppressWarnings("unused")
	private void OnMRStateVariablesChanged(String ip) {
		// Only notifies listeners; the renderer map is left as it is.
		if (mDmcDeviceListenerList != null) {
			for (DmcDeviceListener dmcDeviceListener : mDmcDeviceListenerList) {
				dmcDeviceListener.OnMRStateVariablesChanged();
			}
		}
	}

	/**
	 * ContentDirectory：Browse结果
	 */
	@SuppressWarnings("unused")
	private void OnBrowseResult(String selectMsip, Object fileList) {
		// Browse results go only to content directory listeners; with none registered, the list is
		// dropped.
		if (mDmcContentDiractoryListenerList != null) {
			List<DlnaFile> dlnaFileList = null;
			// A null fileList reaches listeners as null. Any other object must be a List, because
			// at run time the cast checks only that type and not its elements.
			if (fileList != null) {
				dlnaFileList = (List<DlnaFile>) fileList;
			}
			for (DmcContentDiractoryListener dmcContentDiractoryListener : mDmcContentDiractoryListenerList) {
				dmcContentDiractoryListener.OnBrowseResult(selectMsip,
						dlnaFileList);
			}
		}
	}

	/**
	 * ContentDirectory：Search结果
	 */
	@SuppressWarnings("unused")
	private void OnSearchResult(String selectMsip, Object fileList) {
		if (mDmcContentDiractoryListenerList != null) {
			List<DlnaFile> dlnaFileList = null;
			// Same null handling and cast as OnBrowseResult.
			if (fileList != null) {
				dlnaFileList = (List<DlnaFile>) fileList;
			}
			for (DmcContentDiractoryListener dmcContentDiractoryListener : mDmcContentDiractoryListenerList) {
				dmcContentDiractoryListener.OnSearchResult(selectMsip,
						dlnaFileList);
			}
		}
	}

	/**
	 * AvTransport：GetCurrentTransportActions的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetCurrentTransportActionsResult(boolean returnCode,
			String actions) {
		// AVTransport results are forwarded unchanged: returnCode and the string from the native
		// side reach every registered transport listener, in registration order.
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetCurrentTransportActionsResult(
						returnCode, actions);
			}
		}
	}

	/**
	 * AvTransport：GetDeviceCapabilities的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetDeviceCapabilitiesResult(boolean returnCode,
			String deviceCapabilities) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetDeviceCapabilitiesResult(
						returnCode, deviceCapabilities);
			}
		}
	}

	/**
	 * AvTransport：GetMediaInfo的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetMediaInfoResult(boolean returnCode, String mediaInfo) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetMediaInfoResult(returnCode,
						mediaInfo);
			}
		}
	}

	/**
	 * AvTransport：GetPositionInfo的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetPositionInfoResult(boolean returnCode,
			String currentURI, int duration, int elapsedTime) {
		// duration and elapsedTime are passed through exactly as the native caller gave them, with
		// no conversion here.
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetPositionInfoResult(returnCode,
						currentURI, duration, elapsedTime);
			}
		}
	}

	
	/**
	 * AvTransport：GetTransportInfo的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetTransportInfoResult(boolean returnCode, String transportInfo) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetTransportInfoResult(returnCode,
						transportInfo);
			}
		}
	}

	/**
	 * AvTransport：GetTransportSettings的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetTransportSettingsResult(boolean returnCode,
			String transportSettings) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetTransportSettingsResult(returnCode,
						transportSettings);
			}
		}
	}

	/**
	 * AvTransport：Next的结果
	 */
	@SuppressWarnings("unused")
	private void OnNextResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnNextResult(returnCode, extra);
			}
		}
	}

	/**
	 * AvTransport：Pause的结果
	 */
	@SuppressWarnings("unused")
	private void OnPauseResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnPauseResult(returnCode, extra);
			}
		}
	}

	/**
	 * AvTransport：Play的结果
	 */
	@SuppressWarnings("unused")
	private void OnPlayResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnPlayResult(returnCode, extra);
			}
		}
	}

	/**
	 * AvTransport：Previous的结果
	 */
	@SuppressWarnings("unused")
	private void OnPreviousResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnPreviousResult(returnCode, extra);
			}
		}
	}

	/**
	 * AvTransport：Seek的结果
	 */
	@SuppressWarnings("unused")
	private void OnSeekResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnSeekResult(returnCode, extra);
			}
		}
	}

	/**
	 * AvTransport：SetAVTransportURI的结果
	 */
	@SuppressWarnings("unused")
	private void OnSetAVTransportURIResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnSetAVTransportURIResult(returnCode,
						extra);
			}
		}
	}

	/**
	 * AvTransport：SetPlayMode的结果
	 */
	@SuppressWarnings("unused")
	private void OnSetPlayModeResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnSetPlayModeResult(returnCode, extra);
			}
		}
	}

	/**
	 * AvTransport：Stop的结果
	 */
	@SuppressWarnings("unused")
	private void OnStopResult(boolean returnCode, String extra) {
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnStopResult(returnCode, extra);
			}
		}
	}
	
	/**
	 * AvTransport：mediavid的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetMediaVidResult(boolean returnCode, String extra,String mediavid) {
		// Writes to standard output on every call, even when no transport listener is registered.
		System.out.println("java:OnGeMediaVidResult--->"+extra+"---vid:"+mediavid);		
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetMediaVidResult(returnCode, extra,
						mediavid);
			}
		}
	}
	
	/**
	 * AvTransport：mediaurl的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetMediaUrlResult(boolean returnCode, String extra,String mediaUrl) {
		// Like the media vid result, this logs before dispatching and logs even with no listeners.
		System.out.println("java:OnGetediaUrlResult--->"+extra+"---url:"+mediaUrl);		
		if (mDmcAVTransportListenerList != null) {
			for (DmcAVTransportListener dmcAVTransportListener : mDmcAVTransportListenerList) {
				dmcAVTransportListener.OnGetMediaUrlResult(returnCode, extra,
						mediaUrl);
			}
		}
	}

	/**
	 * ConnectionManager：GetCurrentConnectionIDs的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetCurrentConnectionIDsResult(boolean returnCode,
			String extra) {
		// ConnectionManager results use their own listener list, separate from the transport
		// listeners.
		if (mDmcConnectionManagerListenerList != null) {
			for (DmcConnectionManagerListener dmcConnectionManagerListener : mDmcConnectionManagerListenerList) {
				dmcConnectionManagerListener.OnGetCurrentConnectionIDsResult(
						returnCode, extra);
			}
		}
	}

	/**
	 * ConnectionManager：GetCurrentConnectionInfo的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetCurrentConnectionInfoResult(boolean returnCode,
			String extra) {
		if (mDmcConnectionManagerListenerList != null) {
			for (DmcConnectionManagerListener dmcConnectionManagerListener : mDmcConnectionManagerListenerList) {
				dmcConnectionManagerListener.OnGetCurrentConnectionInfoResult(
						returnCode, extra);
			}
		}
	}

	/**
	 * ConnectionManager：GetProtocolInfo的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetProtocolInfoResult(boolean returnCode, String extra) {
		if (mDmcConnectionManagerListenerList != null) {
			for (DmcConnectionManagerListener dmcConnectionManagerListener : mDmcConnectionManagerListenerList) {
				dmcConnectionManagerListener.OnGetProtocolInfoResult(
						returnCode, extra);
			}
		}
	}

	/**
	 * RenderingControl：SetMute的结果
	 */
	@SuppressWarnings("unused")
	private void OnSetMuteResult(boolean returnCode, String extra) {
		// Rendering-control results such as mute and volume go to rendering listeners only.
		if (mDmcRenderingListenerList != null) {
			for (DmcRenderingListener dmcRenderingListener : mDmcRenderingListenerList) {
				dmcRenderingListener.OnSetMuteResult(returnCode, extra);
			}
		}
	}

	/**
	 * RenderingControl：GetMute的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetMuteResult(boolean returnCode, String extra,
			String channel, boolean currentMute) {
		if (mDmcRenderingListenerList != null) {
			for (DmcRenderingListener dmcRenderingListener : mDmcRenderingListenerList) {
				// channel and currentMute pass through as received.
				dmcRenderingListener.OnGetMuteResult(returnCode, extra, channel,
						currentMute);
			}
		}
	}

	/**
	 * RenderingControl：SetVolume的结果
	 */
	@SuppressWarnings("unused")
	private void OnSetVolumeResult(boolean returnCode, String extra) {
		if (mDmcRenderingListenerList != null) {
			for (DmcRenderingListener dmcRenderingListener : mDmcRenderingListenerList) {
				dmcRenderingListener.OnSetVolumeResult(returnCode, extra);
			}
		}
	}

	/**
	 * RenderingControl：GetVolume的结果
	 */
	@SuppressWarnings("unused")
	private void OnGetVolumeResult(boolean returnCode, String extra,
			String channel, int currentVolume) {
		if (mDmcRenderingListenerList != null) {
			for (DmcRenderingListener dmcRenderingListener : mDmcRenderingListenerList) {
				// currentVolume is forwarded with no range check in Java.
				dmcRenderingListener.OnGetVolumeResult(returnCode, extra,
						channel, currentVolume);
			}
		}
	}


	/**
	 * Removes only the first matching registration, matched with equals. A listener added twice
	 * stays registered once, and removing one that was never added does nothing.
	 */
	public void removeDmcAVTransportListener(DmcAVTransportListener dmcAVTransportListener) {
		if (mDmcAVTransportListenerList != null) {
			mDmcAVTransportListenerList.remove(dmcAVTransportListener);
		}
	}
	
	/**
	 * Creates the list on first use. The list accepts duplicates, so adding the same listener
	 * twice makes it receive every transport event twice. Adding or removing listeners from inside
	 * a callback changes the list that is being iterated, which can make the for-each loop throw
	 * ConcurrentModificationException.
	 */
	public void addDmcAVTransportListener(DmcAVTransportListener dmcAVTransportListener) {
		if (mDmcAVTransportListenerList == null) {
			mDmcAVTransportListenerList = new ArrayList<DmcAVTransportListener>();
		}
		mDmcAVTransportListenerList.add(dmcAVTransportListener);
	}
	
	
	/**
	 * Same first-occurrence removal as removeDmcAVTransportListener.
	 */
	public void removeDmcConnectionManagerListener(DmcConnectionManagerListener dmcConnectionManagerListener) {
		if (mDmcConnectionManagerListenerList != null) {
			mDmcConnectionManagerListenerList.remove(dmcConnectionManagerListener);
		}
	}
	
	/**
	 * Same lazy creation and duplicate behaviour as addDmcAVTransportListener.
	 */
	public void addDmcConnectionManagerListener(DmcConnectionManagerListener dmcConnectionManagerListener) {
		if (mDmcConnectionManagerListenerList == null) {
			mDmcConnectionManagerListenerList = new ArrayList<DmcConnectionManagerListener>();
		}
		mDmcConnectionManagerListenerList.add(dmcConnectionManagerListener);
	}
	
	/**
	 * Same first-occurrence removal; the device maps are not touched.
	 */
	public void removeDmcDeviceListener(DmcDeviceListener dmcDeviceListener) {
		if (mDmcDeviceListenerList != null) {
			mDmcDeviceListenerList.remove(dmcDeviceListener);
		}
	}
	
	/**
	 * Same lazy creation and duplicate behaviour. Devices that were added before registration are
	 * not replayed; use getDmsDeviceList or getDmrDeviceList for them.
	 */
	public void addDmcDeviceListener(DmcDeviceListener dmcDeviceListener) {
		if (mDmcDeviceListenerList == null) {
			mDmcDeviceListenerList = new ArrayList<DmcDeviceListener>();
		}
		mDmcDeviceListenerList.add(dmcDeviceListener);
	}
	
	
	/**
	 * Same first-occurrence removal as the other remove methods.
	 */
	public void removeDmcRenderingListener(DmcRenderingListener dmcRenderingListener) {
		if (mDmcRenderingListenerList != null) {
			mDmcRenderingListenerList.remove(dmcRenderingListener);
		}
	}
	
	/**
	 * Same lazy creation and duplicate behaviour as the other add methods.
	 */
	public void addDmcRenderingListener(DmcRenderingListener dmcRenderingListener) {
		if (mDmcRenderingListenerList == null) {
			mDmcRenderingListenerList = new ArrayList<DmcRenderingListener>();
		}
		mDmcRenderingListenerList.add(dmcRenderingListener);
	}
	
	/**
	 * Same first-occurrence removal as the other remove methods.
	 */
	public void removeDmcContentDiractoryListener(DmcContentDiractoryListener dmcContentDiractoryListener) {
		if (mDmcContentDiractoryListenerList != null) {
			mDmcContentDiractoryListenerList.remove(dmcContentDiractoryListener);
		}
	}
	
	/**
	 * Same lazy creation and duplicate behaviour as the other add methods.
	 */
	public void addDmcContentDiractoryListener(DmcContentDiractoryListener dmcContentDiractoryListener) {
		if (mDmcContentDiractoryListenerList == null) {
			mDmcContentDiractoryListenerList = new ArrayList<DmcContentDiractoryListener>();
		}
		mDmcContentDiractoryListenerList.add(dmcContentDiractoryListener);
	}

	/**
	 * Returns null, not an empty list, when no server is known, so callers must check for null.
	 * Otherwise it returns the stored devices in HashMap iteration order, which is not discovery
	 * order. Example: servers A and B are added, then A is removed; the result is a one-element
	 * list holding B.
	 */
	public List<DlnaDevice> getDmsDeviceList() {
		if (mDmsDeviceMap == null || mDmsDeviceMap.isEmpty()) {
			return null;
		}
		// A new list on each call, so callers can change it without affecting the map.
		List<DlnaDevice> dlnaDeviceList = new ArrayList<DlnaDevice>();
		Iterator<Entry<String, DlnaDevice>> iterator = mDmsDeviceMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, DlnaDevice> entry = iterator.next();
			dlnaDeviceList.add(entry.getValue());
		}
		return dlnaDeviceList;
	}

	/**
	 * Same contract as getDmsDeviceList, over the renderer map.
	 */
	public List<DlnaDevice> getDmrDeviceList() {
		if (mDmrDeviceMap == null || mDmrDeviceMap.isEmpty()) {
			return null;
		}
		List<DlnaDevice> dlnaDeviceList = new ArrayList<DlnaDevice>();
		Iterator<Entry<String, DlnaDevice>> iterator = mDmrDeviceMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, DlnaDevice> entry = iterator.next();
			dlnaDeviceList.add(entry.getValue());
		}
		return dlnaDeviceList;
	}

	/**
	 * The static block has already run native_init before this constructor runs native_setup,
	 * which happens after the base constructor.
	 */
	public DMCCenter(DlnaManager dlnaManager) {
		super(dlnaManager);
		// 初始化
		native_setup();

	}

	/**
	 * 开始
	 */
	@Override
	public void start() {
		super.start();
		// The base class start runs first; the native side then starts with the manager's context
		// id.
		native_start(getManager().getContextId());
	}

	/**
	 * 结束
	 */
	@Override
	public void stop() {
		super.stop();
		// The base class stop runs first, then the native stop with the same context id that start
		// used.
		native_stop(getManager().getContextId());
	}

	/**
	 * 描述：本地局域网扫描
	 * 
	 * @param pMsip
	 * @return
	 */
	public boolean exe_scan(String pMsip) {
		// Returns the native call's status. The server map changes only through OnMSAdded and
		// OnMSRemoved, never from this return value.
		return native_cmd_scan(pMsip);
	}

	/**
	 * 获取当前选择的MS
	 * 
	 * @return
	 */
	public DlnaDevice exe_getms() {
		// Looks up the key returned by the native side in the server map. Returns null when that
		// key was never reported through OnMSAdded or has since been removed.
		return mDmsDeviceMap.get(native_cmd_getms());
	}

	/**
	 * 描述：设置MS
	 * 
	 * @param pMsip
	 * @return
	 */
	public boolean exe_setms(String pMsip) {
		// Passes the key straight through, with no check that it is in the server map.
		return native_cmd_setms(pMsip);
	}

	/**
	 * 描述：ls
	 * 
	 * @return
	 */
	public boolean exe_ls() {
		// Returns only the native call's status; no file list comes back from this method.
		return native_cmd_ls();
	}

	/**
	 * 描述：按视频类型搜索
	 * 
	 * @return
	 */
	public boolean exe_search() {
		// Searches for S_TYPE_VIDEO, the video object class.
		return exe_search(DMCCenter.S_TYPE_VIDEO);
	}

	/**
	 * 描述：按类型搜索
	 * 
	 * @param pSearchType
	 * @return
	 */
	public boolean exe_search(String pSearchType) {
		// Any string is passed through; the S_TYPE_* constants are the values defined here for it.
		return native_cmd_search(pSearchType);
	}

	/**
	 * 描述 info
	 * 
	 * @return
	 */
	public boolean exe_info() {
		return native_cmd_info();
	}

	/**
	 * 描述 切换文件夹
	 * 
	 * @param pCd
	 * @return
	 */
	public boolean exe_cd(String pCd) {
		// Returns only the native status; pCd is not checked in Java.
		return native_cmd_cd(pCd);
	}

	/**
	 * cdup
	 * 
	 * @return
	 */
	public boolean exe_cdup() {
		return native_cmd_cdup();
	}

	/**
	 * pwd
	 * 
	 * @return
	 */
	public boolean exe_pwd() {
		return native_cmd_pwd();
	}

	/**
	 * help
	 * 
	 * @return
	 */
	public boolean exe_help() {
		return native_cmd_help();
	}

	/**
	 * 描述：getmr
	 * 
	 * @return
	 */
	public DlnaDevice exe_getmr() {
		// Same lookup as exe_getms, against the renderer map, so it returns null for an unknown or
		// removed key.
		return mDmrDeviceMap.get(native_cmd_getmr());
	}

	/**
	 * 描述：设置MR
	 * 
	 * @param pMrip
	 * @return
	 */
	public boolean exe_setmr(String pMrip) {
		// Passes the key straight through, with no check that it is in the renderer map.
		return native_cmd_setmr(pMrip);
	}

	/**
	 * 下载
	 * 
	 * @return
	 */
	public boolean exe_download() {
		return native_cmd_download();
	}

	/**
	 * 描述 open
	 * 
	 * @param pUrl
	 * @param pStitle
	 * @param pObjectClass
	 * @return
	 */
	public boolean exe_open(String pUrl, String pStitle, String pObjectClass) {
		return native_cmd_open(pUrl, pStitle, pObjectClass);
	}
	
	public boolean exe_open(DlnaMediaInfo dlnaMediaInfo) {
		// dlnaMediaInfo must not be null. Its uri, title and object class fill the three arguments
		// of the string form, in that order.
		return native_cmd_open(dlnaMediaInfo.getUri(), dlnaMediaInfo.getTitle(), dlnaMediaInfo.getObjectclass());
	}

	/**
	 * 描述 play
	 * 
	 * @return
	 */
	public boolean exe_play() {
		return native_cmd_play();
	}

	/**
	 * 描述 pause
	 * 
	 * @return
	 */
	public boolean exe_pause() {
		return native_cmd_pause();
	}

	/**
	 * 描述 seek
	 * 
	 * @param pTime
	 * @return
	 */
	public boolean exe_seek(String pTime) {
		// pTime is handed to the native seek unchanged; its format is set by the native side.
		return native_cmd_seek(pTime);
	}

	/**
	 * 描述 stop
	 * 
	 * @return
	 */
	public boolean exe_stop() {
		return native_cmd_stop();
	}

	/**
	 * 描述 mute
	 * 
	 * @return
	 */
	public boolean exe_mute() {
		return native_cmd_mute();
	}

	/**
	 * 描述 unmute
	 * 
	 * @return
	 */
	public boolean exe_unmute() {
		return native_cmd_unmute();
	}

	/**
	 * 描述 getpositioninfo
	 * @return
	 */
	public boolean exe_getposition() {
		// The boolean is only the native status; position values come back through
		// OnGetPositionInfoResult listeners.
		return native_cmd_getposition();
	}

	/**
	 * 描述 mediavid
	 * @return
	 */
	public boolean exe_getMediaVid() {
		return native_cmd_getmediavid();
	}

	/**
	 * 描述 mediaurl
	 * @return
	 */
	public boolean exe_getMediaUrl() {
		return native_cmd_getmediaurl();
	}

	/**
	 * Called once from the static block when the class is initialized, before any instance exists.
	 */
	private native static boolean native_init();

	/**
	 * Called from the constructor; start and stop later take the manager's context id.
	 */
	private native boolean native_setup();

	private native boolean native_start(int context);

	private native boolean native_stop(int context);

	private native boolean native_cmd_scan(String pMsip);

	/**
	 * Returns the key that exe_getms looks up in the server map.
	 */
	private native String native_cmd_getms();

	private native boolean native_cmd_setms(String pMsip);

	private native boolean native_cmd_ls();

	private native boolean native_cmd_search(String pSearchType);

	private native boolean native_cmd_info();

	private native boolean native_cmd_cd(String pCd);

	private native boolean native_cmd_cdup();

	private native boolean native_cmd_pwd();

	private native boolean native_cmd_help();

	/**
	 * Returns the key that exe_getmr looks up in the renderer map.
	 */
	private native String native_cmd_getmr();

	private native boolean native_cmd_setmr(String pMrip);

	private native boolean native_cmd_download();

	private native boolean native_cmd_open(String pUrl, String pStitle,
			String pObjectClass);

	private native boolean native_cmd_play();

	private native boolean native_cmd_pause();

	private native boolean native_cmd_seek(String pTime);

	private native boolean native_cmd_stop();

	private native boolean native_cmd_mute();

	private native boolean native_cmd_unmute();
	
	private native boolean native_cmd_getposition();
	
	private native boolean native_cmd_getmediavid();
	
	private native boolean native_cmd_getmediaurl();
	
	static {
		// Runs at class initialization, so native_init always comes before the first instance's
		// native_setup.
		native_init();
	}

}
