package br.calvavel.Utils;

/** One choice of a request parameter: the code sent back (key) and the text shown (value). */
public class ParameterItem {

    public String key;
    public String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
