// Placeholder (placeholders/, see README): the first-commit AppsFragment (src/main/java, step 15 (issue 16)) is not in
// the build yet; the home screen's apps tab shows it. An empty page. Delete this file when
// step 15 (issue 16) brings AppsFragment into the build.
package com.cyrovia.md5.fragment;

import androidx.fragment.app.Fragment;

public class AppsFragment extends Fragment {
}
