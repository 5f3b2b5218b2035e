// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public class ICatchCameraUtil {
    /**
     * "WxH" image sizes to whole megapixels, in the same order: "4032x3024" gives 12. A size that
     * cannot be read gives 0.
     */
    public static List<Integer> convertImageSizes(List<String> imageSizes) throws IchInvalidArgumentException {
        if (imageSizes == null) {
            throw new IchInvalidArgumentException("imageSizes is null");
        }
        List<Integer> result = new ArrayList<Integer>(imageSizes.size());
        for (String size : imageSizes) {
            int mp = 0;
            if (size != null) {
                String[] wh = size.toLowerCase().trim().split("x");
                if (wh.length == 2) {
                    try {
                        mp = (int) Math.round(Long.parseLong(wh[0].trim()) * Long.parseLong(wh[1].trim()) / 1000000.0);
                    } catch (NumberFormatException e) {
                        mp = 0;
                    }
                }
            }
            result.add(mp);
        }
        return result;
    }
}
