/*
 * Holds one points balance, wallet, tied to a brand string; TFUser keeps a list of these, which
 * Gson fills by reflection, and toString labels the brand as brandId.
 */
package it.norlarel.sdk.model.user;

import java.io.Serializable;

public class TFWalletPointsDetail implements Serializable {

    protected String brand;
    protected double wallet;


    @Override
    public String toString() {
        return "TFWalletPointsDetail{" +
                "brandId='" + brand + '\'' +
                ", wallet=" + wallet +
                '}';
    }


    public String getBrand() {
        return brand;
    }


    public void setBrand(String brand) {
        this.brand = brand;
    }


    public double getWallet() {
        return wallet;
    }


    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

}
