package cn.prisarex.lib.dlna.dmc.main;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

/**
 * Wraps a browsed DIDL item with the service it came from; only the Item constructor is shown, so
 * isContainer is always false here.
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

		// Two items count as equal when any one of id, first resource value or title matches; all
		// three must differ to return false.
		if (!id.equals(that.id)
				&& !that.getItem().getFirstResource().getValue()
						.equals(getItem().getFirstResource().getValue())
				&& !that.getItem().getTitle().equals(getItem().getTitle()))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return content.hashCode();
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
