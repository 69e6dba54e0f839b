/*
 * Maps one CellInfo of the mobile network to an icon resource id, or null.
 */
package com.talvelor.library.callback;

import com.talvelor.library.domain.cell.CellInfo;

public interface CellIconResolver {
    /**
     * Icon resource for one cell; the boxed Integer allows a null result.
     */
    Integer iconFor(CellInfo cellInfo);
}
