// Stand-in for BRVAH 3's generated data-binding mapper: the library has no binding layouts, so it maps nothing.
package com.chad.library;

public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
