package cn.prisarex.lib.dlna.dmc.main;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

/**
 * Wraps a browsed DIDL item with the service it came from. The only constructor takes an Item, so
 * isContainer is always false.
 */
public class ContentItem {

	private Service service;
	private DIDLObject content;
	private String id;
	private Boolean isContainer;

	public ContentItem(Item item, Service service) {
		this.service = service;
		this.content = item;
		this.id = item.getId();
		this.isContainer = false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ContentItem that = (ContentItem) o;

		// Two items count as equal when their ids or their first resource values match, as one video
		// listed in several containers does; both must differ to return false. Videos that only
		// share a title stay apart. An item without a resource matches by id alone.
		if (!id.equals(that.id)
				&& (that.getItem().getFirstResource() == null || getItem().getFirstResource() == null
						|| !that.getItem().getFirstResource().getValue()
								.equals(getItem().getFirstResource().getValue())))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Equal items may share only their id or only their resource, so no field gives them one
		// hash; all items share one.
		return 0;
	}

	@Override
	public String toString() {
		return content.getTitle();
	}

	public Item getItem() {
		if (isContainer) {
			return null;
		}
		return (Item) content;
	}
}
