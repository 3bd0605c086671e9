/*
 * Holds one selectable friend's head image, name, id and checked flag; changedChecked flips the
 * flag on each call.
 */
package cn.peltetia.aresbook.adapter.locker;

public class FriendSelectHolder {
	
	public String headImg;
	public String name;
	public String id;
	public boolean checked;
	
	public FriendSelectHolder(String headImg, String name,String id,boolean check){
		this.headImg = headImg;
		this.name = name;
		this.id = id;
		this.checked = check;
	}
	
	public void changedChecked(){
		checked = !checked;
	}
	
}
