/*
 * Shows the jpg, png, mkv, mov and mp4 files kept in the WAStatus folder under the public Pictures
 * directory as a two-column grid, and opens a tapped one in a viewer. onViewCreated calls
 * reloadFiles, which refills the shared statusFiles list from that folder and sorts it newest
 * first. It then builds a StatusAdapter over that list and attaches it to the RecyclerView. Taps
 * come back through openFile, which picks ImageStatus or VideoStatus by extension and passes the
 * path with a SHARE_BUTTON flag.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.ImageStatus
import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.R
import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.VideoStatus
import com.pelvavex.statusdownloader.videodownloader.whatsappsaver.adapters.StatusAdapter
import java.io.File
import java.util.Arrays
import java.util.Collections
import java.util.Locale

class SavedFragment : Fragment(), StatusAdapter.OnFileClickListener {
    /**
     * This is the same folder RecentFragment creates, and it is this fragment's only source of
     * files.
     */
    private val picturesDirPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .toString() + "/WAStatus"
    private lateinit var mAdapter: StatusAdapter
    /**
     * reloadFiles empties and refills this list in place; onViewCreated hands the same instance to
     * StatusAdapter.
     */
    private var statusFiles = ArrayList<File>()

    companion object {
        // Sets an empty arguments Bundle; nothing in the fragment reads it.
        fun newInstance(): SavedFragment {
            val fragment = SavedFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A missing folder makes listFiles return null and the !! throw. The empty catch then leaves
     * the list cleared.
     */
    fun reloadFiles() {
        try {
            statusFiles.clear()
            val validExtensions: List<String> =
                Arrays.asList("jpg", "png", "mkv", "mov", "mp4")

            val statusFileList = File(picturesDirPath).listFiles()

            for (statusFile in statusFileList!!) {
                // The extension is everything after the last dot, lowercased. "a.b.png" gives
                // "png", and "X.PNG" gives "png"; both match.
                val fileExtension =
                    statusFile.name.substring(statusFile.name.lastIndexOf('.') + 1)
                        .lowercase(Locale.getDefault())

                // A name with no dot gives lastIndexOf -1, so the whole name is compared, and
                // "README" matches nothing.
                if (validExtensions.contains(fileExtension)) {
                    statusFiles.add(statusFile)
                }
            }
            // An empty result only clears the grid.
            if (statusFiles.size <= 0) {
                mAdapter.notifyDataSetChanged()
                return
            }
            if (statusFiles.size > 1) {
                // Zero or one file needs no sort. With files modified at 100 and 200 ms, the one
                // at 200 comes first.
                Collections.sort(statusFiles, NewestFirstComparator())
            }
            mAdapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    /**
     * StatusAdapter calls this back for a tapped cell. A blank path or any other extension opens
     * nothing.
     */
    override fun openFile(filePath: String) {
        if (filePath.isNotBlank()) {
            val file: File = File(filePath)
            val fileExtension =
                file.name.substring(file.name.lastIndexOf('.') + 1).lowercase(Locale.getDefault())
            when (fileExtension) {
                "jpg", "png" -> {
                    val intent = Intent(context, ImageStatus::class.java)
                    intent.putExtra("FILE_NAME", filePath)
                    // SHARE_BUTTON is the only difference from RecentFragment.openFile, which
                    // sends SAVE_BUTTON.
                    intent.putExtra("SHARE_BUTTON", true)
                    startActivity(intent)
                }

                "mkv", "mov", "mp4" -> {
                    val intent = Intent(context, VideoStatus::class.java)
                    intent.putExtra("FILE_NAME", filePath)
                    intent.putExtra("SHARE_BUTTON", true)
                    startActivity(intent)
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saved, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("DEBUG", "Fragment Saved loaded")
        reloadFiles()
        mAdapter = StatusAdapter(statusFiles, context!!, this)
        // Each lookup uses ?., so if the id is absent that setting is skipped without throwing.
        requireView().findViewById<RecyclerView>(R.id.savedStatusList)?.adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.savedStatusList)?.layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.savedStatusList)?.setHasFixedSize(true)
    }

    /**
     * Sorts by lastModified, descending, because file2's time is compared against file1's. Files
     * whose time reads as 0 sort last.
     */
    class NewestFirstComparator : Comparator<File> {
        override fun compare(file1: File, file2: File): Int {
            return file2.lastModified().compareTo(file1.lastModified())
        }
    }
}
