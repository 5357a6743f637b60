/*
 * Holds one in-app purchase item's id, price and currency code as strings, each empty until its
 * setter is called.
 */
package com.ralverio.invizimalsboth;

public class NovaProductIAP {
    String item_id = "";
    String item_price = "";
    String currency_code = "";

    NovaProductIAP(){
    }

    void setItemId(String data){
        item_id = data;
    }

    String getItemId(){
        return item_id;
    }

    void setItemPrice(String data){
        item_price = data;
    }

    String getItemPrice(){
        return item_price;
    }

    void setItemCurrency(String data){
        currency_code = data;
    }

    String getItemCurrency(){
        return currency_code;
    }


}
