/*
 * Browses a UPnP ContentDirectory recursively: each callback asks for one container's direct
 * children, starts a new callback on the control point for every child container, and hands video
 * items to the adapter. A whole tree is thus read as many independent actions that finish in no
 * fixed order.
 */
package org.teleal.cling.support.contentdirectory.ui;

import cn.prisarex.lib.dlna.dmc.main.ContentItem;
import cn.prisarex.tplayer.adapter.DlnaVideoListViewAdapter;
import cn.prisarex.tplayer.utils.LogUtil;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Browses the direct children of a container: each child container is browsed the same way, each
 * video item goes to the adapter.
 */
public class ContentBrowseActionCallback extends ActionCallback {

	// upnp:class of a video item; its subclasses (movie, ...) add ".name"
	private static final String VIDEO_CLASS = "object.item.videoItem";

	private DlnaVideoListViewAdapter mAdapter;
	private AndroidUpnpService mUpnpService;
	private Service mService;
	private Container mContainer;

	public ContentBrowseActionCallback(DlnaVideoListViewAdapter adapter, AndroidUpnpService upnpService,
			Service service, Container container) {
		mAdapter = adapter;
		mUpnpService = upnpService;
		mService = service;
		mContainer = container;
	}

	@Override
	protected org.jupnp.controlpoint.ActionCallback createCallback() {
		return new Browse(mService.unwrap(), mContainer.getId(), BrowseFlag.DIRECT_CHILDREN) {

			@Override
			public void received(ActionInvocation<?> invocation, DIDLContent didl) {
				for (org.jupnp.support.model.container.Container child : didl.getContainers()) {
					// Only id and title are copied: the id is what the child callback browses and
					// the title is what its failure log names.
					Container container = new Container();
					container.setId(child.getId());
					container.setTitle(child.getTitle());
					mUpnpService.getControlPoint().execute(
							new ContentBrowseActionCallback(mAdapter, mUpnpService, mService, container));
				}
				for (org.jupnp.support.model.item.Item item : didl.getItems()) {
					String clazz = item.getClazz().getValue();
					// Matching the exact class or a "." subclass accepts
					// "object.item.videoItem.movie" but no audio, image or other item class;
					// resource mime types play no part.
					if (clazz.equals(VIDEO_CLASS) || clazz.startsWith(VIDEO_CLASS + ".")) {
						// Each matching item is wrapped with its service and added; duplicates are
						// not filtered here.
						mAdapter.addInBackgroud(new ContentItem(new Item(item), mService));
					}
				}
			}

			@Override
			public void updateStatus(Status status) {
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				// A failing container is logged with its title; its siblings carry on, since each
				// has its own callback.
				LogUtil.e("browse " + mContainer.getTitle() + " failed: " + defaultMsg);
			}
		};
	}
}
