package cn.prisarex.tplayer.model;

import cn.prisarex.lib.dlna.dmc.main.DLNADeviceItem;

public class StorageDeviceModel {
	
	private String name;
	// 1 = sdcard, 2 = usb, 3 = dlna server
	private int type = 0;
	private String path;
	private DLNADeviceItem mDlnaDevice;
	
	/**
	 * This and the name/path constructor leave type at 0, which matches none of the is* checks
	 * until setType is called.
	 */
	public StorageDeviceModel() {
	}
	
	public StorageDeviceModel(String name, String path) {
		this.name = name;
		this.path = path;
	}
	
	/**
	 * Name and path stay null; getName() uses the device's toString instead.
	 */
	public StorageDeviceModel(DLNADeviceItem dlnaDevice) {
		type = 3;
		mDlnaDevice = dlnaDevice;
	}
	
	public String getName() {
		if(type == 3 && mDlnaDevice != null) {
			return mDlnaDevice.toString();
		}else {
			return name;
		}
	}
	public String getPath() {
		return path;
	}
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public boolean isSdcard() {
		return type == 1;
	}

	public boolean isUsb() {
		return type == 2;
	}
	
	public boolean isDlnaServer() {
		return type == 3;
	}
	
	public DLNADeviceItem getDlnaDevice() {
		return mDlnaDevice;
	}
	
	
	  @Override  
      public boolean equals(Object o) { 
		 // Compares the two models' getName(), so a model built from a DLNADeviceItem compares by
		 // its device's name. Objects that are not models fall to identity, which is always false
		 // here.
		 boolean resutlt = false;
         if(o == null){
        	 }else{
	         if(o instanceof StorageDeviceModel){
	             StorageDeviceModel temp =(StorageDeviceModel) o;
	             String name=temp.getName();
	             if(name != null && name.equals(getName())){
	            	 resutlt = true;
	             }
	         }else{
	            resutlt = super.equals(o);
	         }
        	 }
         return resutlt;
     }

	@Override
	public int hashCode() {
		return getName() == null ? 0 : getName().hashCode();
	}

}
