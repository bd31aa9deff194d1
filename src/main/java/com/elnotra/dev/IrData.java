package com.elnotra.dev;

import android.content.Context;

import com.ixtetro.remote.entity.InfraredCode;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Helpers on IR code lists.
 */
public class IrData {

    /**
     * Joins several codes into one signal sent in one go: the data of each code in list order, at
     * the frequency of the first. Returns null for a null or empty list.
     */
    public static InfraredCode CombineInfrared(Context context, List<InfraredCode> codes) {
        if (codes == null || codes.size() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (InfraredCode code : codes) {
            if (code.getData() != null) {
                out.write(code.getData(), 0, code.getData().length);
            }
        }
        InfraredCode combined = new InfraredCode();
        combined.setFreq(codes.get(0).getFreq());
        combined.setData(out.toByteArray());
        return combined;
    }
}
