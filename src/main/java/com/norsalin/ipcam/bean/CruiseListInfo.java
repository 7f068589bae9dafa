/*
 * Holds one named cruise entry with enable and index bytes and a list of PresetInfo entries, kept
 * by reference as passed.
 */
package com.norsalin.ipcam.bean;

import java.util.List;

public class CruiseListInfo {
	public byte enable;
	public byte index;
	public String name;
	public List<PresetInfo>	preset_list;
	
	public CruiseListInfo(byte enable, byte index, String name, List<PresetInfo> preset_list){
		this.enable = enable;
		this.index = index;
		this.name = name;
		this.preset_list = preset_list;
	}	
}
