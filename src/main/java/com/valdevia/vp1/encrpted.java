package com.valdevia.vp1;

public class encrpted {
    // Each three-character group is a decimal key digit followed by two hex digits XORed with that key.
    public String decrypted(String input) {
        String decrypted = "";
        // A code length not divisible by three after dashes are removed makes substring throw. For
        // example, group "341" gives 0x41 ^ 3 = 0x42, 'B'.
        String code = input.replace("-", "");
        for (int h = 0; h < code.length(); h += 3) {
            String set = code.substring(h + 1, h + 3);
            decrypted = decrypted + (char) (Integer.parseInt(String.valueOf(code.charAt(h)))
                    ^ Integer.parseInt(set, 16));
        }
        return decrypted;
    }
}
