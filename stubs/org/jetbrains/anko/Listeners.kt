// Stand-in for Anko's onClick, which no registry serves.
package org.jetbrains.anko

import android.view.View

fun View.onClick(listener: (View?) -> Unit) = setOnClickListener(listener)
