package com.talvelor.library.callback;

import com.talvelor.library.domain.cell.CellInfo;

public interface CellScorer {
    /**
     * Scores one cell; the boxed Integer allows a null result.
     */
    Integer score(CellInfo cellInfo);
}
