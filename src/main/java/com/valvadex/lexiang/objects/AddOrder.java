/*
 * Models an order submission: order, user and restaurant codes, a message, the old and final
 * prices, two times, contact details, an invoice flag, an image byte array and a list of MENU
 * lines, each holding a menu code and a count. toString renders these as JSON-style text with
 * unquoted keys and every value in quotes. The image bytes are left out of that text.
 */
package com.valvadex.lexiang.objects;

import java.util.List;

public class AddOrder {
	private String ORDER_CODE;
	private String P_CODE;
	private byte[] imgbyte;
	private String IS_INVOICE;
	private String RES_CODE;
	private String MESSAGE;
	private String PRICE_OLD;
	private String PRICE_FINAL;
	private String SENT_TIME;
	private String SET_TIME;
	private String nick;
	private String phone;
	private String address;
	private List<MENU> ORDERSUB;
	/**
	 * MENU is an inner, non-static class, so each instance needs an enclosing AddOrder, as in
	 * order.new MENU().
	 */
	public class MENU {
		private String MENU_CODE;
		/**
		 * COUNT is stored as a string and written in quotes by toString.
		 */
		private String COUNT;
		public String toString() {
		    return "MENU [MENU_CODE=" + MENU_CODE + ", COUNT=" + COUNT + "]";
		}
		public String getMENU_CODE() {
			return MENU_CODE;
		}
		public void setMENU_CODE(String mENU_CODE) {
			MENU_CODE = mENU_CODE;
		}
		public String getCOUNT() {
			return COUNT;
		}
		public void setCOUNT(String cOUNT) {
			COUNT = cOUNT;
		}
}
	public String getORDER_CODE() {
		return ORDER_CODE;
	}
	public void setORDER_CODE(String oRDER_CODE) {
		ORDER_CODE = oRDER_CODE;
	}
	public String getIS_INVOICE() {
		return IS_INVOICE;
	}
	public void setIS_INVOICE(String iS_INVOICE) {
		IS_INVOICE = iS_INVOICE;
	}
	public byte[] getImgbyte() {
	    return imgbyte;
	  }
	public void setImgbyte(byte[] imgbyte) {
	    this.imgbyte = imgbyte;
	  }
	public String getP_CODE() {
		return P_CODE;
	}
	public void setP_CODE(String p_CODE) {
		P_CODE = p_CODE;
	}
	public String getRES_CODE() {
		return RES_CODE;
	}
	public void setRES_CODE(String rES_CODE) {
		RES_CODE = rES_CODE;
	}
	public String getMESSAGE() {
		return MESSAGE;
	}
	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}
	public String getPRICE_OLD() {
		return PRICE_OLD;
	}
	public void setPRICE_OLD(String pRICE_OLD) {
		PRICE_OLD = pRICE_OLD;
	}
	public String getPRICE_FINAL() {
		return PRICE_FINAL;
	}
	public void setPRICE_FINAL(String pRICE_FINAL) {
		PRICE_FINAL = pRICE_FINAL;
	}
	
	public String getSENT_TIME() {
		return SENT_TIME;
	}
	public void setSENT_TIME(String sENT_TIME) {
		SENT_TIME = sENT_TIME;
	}
	public String getSET_TIME() {
		return SET_TIME;
	}
	public void setSET_TIME(String sET_TIME) {
		SET_TIME = sET_TIME;
	}
	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}


	public List<MENU> getORDERSUB() {
		return ORDERSUB;
	}
	
	public void setORDERSUB(List<MENU> oRDERSUB) {
		ORDERSUB = oRDERSUB;
	}
	@Override
	public String toString() {
		// Null fields appear as the text null inside quotes, for example MESSAGE:"null".
		String w1 = "{ORDER_CODE:\"" + ORDER_CODE +
				"\", P_CODE:\""+ P_CODE +
				"\", RES_CODE:\"" + RES_CODE +
				"\", MESSAGE:\"" + MESSAGE +
				"\", PRICE_OLD:\"" + PRICE_OLD +
				"\", PRICE_FINAL:\"" + PRICE_FINAL +
				"\", SENT_TIME:\"" + SENT_TIME +
				"\", SET_TIME:\"" + SET_TIME +
				"\", nick:\"" + nick +
				"\", phone:\"" + phone +
				"\", address:\"" + address +
				"\",IS_INVOICE:\"" + IS_INVOICE +
				"\",ORDERSUB:[";
		String w2 = "";
		// ORDERSUB must be set before toString because the loop dereferences it; every item ends
		// with a comma, so two items give [{...},{...},] and an empty list gives [].
		for ( MENU mENU : ORDERSUB ) {
			w2 += "{MENU_CODE:\"" + mENU.getMENU_CODE() + "\"" +
					", COUNT:" +"\"" + mENU.getCOUNT() + "\"" +
					"},";
		}
		return w1 + w2+ "]}";
	}
	/**
	 * Joins the bytes as signed decimals inside brackets, for example {1, -2, 3} gives [1,-2,3]
	 * and an empty array gives [].
	 */
	private String getByteSring(byte[] getBitPic){
		  String dString = "";
		  for(int i = 0; i < getBitPic.length; i++) {
		    if(i == getBitPic.length - 1){
		    	dString += getBitPic[i];
		    }else{
		    	dString += getBitPic[i] + ",";
		    }      
		  }
		  return "[" + dString + "]";
	}
}
