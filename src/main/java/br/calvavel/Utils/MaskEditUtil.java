package br.calvavel.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Formats the digits typed into an EditText into a mask where '#' stands for one digit. */
public class MaskEditUtil {

    /**
     * For "###.###.###-##", typing 1234 shows "123.4". Digits beyond the mask are dropped, and a
     * mask character is added only once a digit follows it, so deleting works as usual.
     */
    public static TextWatcher mask(final EditText editText, final String mask) {
        return new TextWatcher() {

            // True while this watcher sets the text itself, so that change is not formatted again.
            boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando)
                    return;

                String digitos = s.toString().replaceAll("[^0-9]", "");
                StringBuilder formatado = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (i >= digitos.length())
                        break;
                    if (m == '#')
                        formatado.append(digitos.charAt(i++));
                    else
                        formatado.append(m);
                }

                if (formatado.toString().equals(s.toString()))
                    return;

                atualizando = true;
                editText.setText(formatado.toString());
                editText.setSelection(editText.getText().length());
                atualizando = false;
            }
        };
    }
}
