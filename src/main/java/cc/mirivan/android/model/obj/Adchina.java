/*
 * Bean holding one ad of the Adchina API as strings. Every field is null until its setter runs,
 * and the setters store values as given, without checks.
 */
package cc.mirivan.android.model.obj;

/**
 * One ad of the AdChina API.
 */
public class Adchina {
	private String type;
	private String cu;
	private String rbu;
	private String itu;
	private String ctu;
	private String txt;
	private String img;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCu() {
		return cu;
	}

	public void setCu(String cu) {
		this.cu = cu;
	}

	public void setRbu(String rbu) {
		this.rbu = rbu;
	}

	public void setItu(String itu) {
		this.itu = itu;
	}

	public void setCtu(String ctu) {
		this.ctu = ctu;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
