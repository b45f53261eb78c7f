/*
 * Describes one recharge amount as a product with an id, a display name and a fixed category.
 */
package br.com.m4u.recarga.vivo.bean;

public class ProductBean {

    public String id;

    public String name;

    public String category = "Aplicativo-Recarga";

    public int position;

    public double price;

    public ProductBean(double price) {
        // For 15.5, id becomes "recarga16" (no decimals, rounded half up) and name becomes
        // "Recarga R$15,50", with any dot swapped for a comma. This constructor leaves position at
        // 0.
        this.id = String.format("recarga%1.0f", price);

        this.name = String.format("Recarga R$%.02f", price).replace(".", ",");

        this.price = price;
    }

    public ProductBean(double price, int position) {
        this.id = String.format("recarga%1.0f", price);

        this.name = String.format("Recarga R$%.02f", price).replace(".", ",");

        this.position = position;

        this.price = price;
    }
}
