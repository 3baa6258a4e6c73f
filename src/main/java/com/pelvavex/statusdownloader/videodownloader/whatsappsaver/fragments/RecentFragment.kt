/*
 * Lists the image and video status files found in the WhatsApp .Statuses folder as a two-column
 * grid, and opens a tapped one in a viewer. onViewCreated first creates the WAStatus pictures
 * folder. It then builds a StatusAdapter over the shared statusFiles list, attaches it to the
 * RecyclerView and calls reloadFiles. reloadFiles refills that list with the jpg, png, mkv, mov
 * and mp4 files, sorts them newest first and notifies the adapter. The adapter calls back through
 * openFile, which picks ImageStatus or VideoStatus by extension and passes the path with a
 * SAVE_BUTTON flag.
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

class RecentFragment : Fragment(), StatusAdapter.OnFileClickListener {
    /**
     * Here it is only used to create the folder in onViewCreated; SavedFragment lists this same
     * path.
     */
    private val picturesDirPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .toString() + "/WAStatus"
    /**
     * Hidden folder scanned by reloadFiles, built from the external storage root when the fragment
     * is constructed.
     */
    private val whatsAppStatusPath =
        Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"
    private lateinit var mAdapter: StatusAdapter
    /**
     * reloadFiles clears and refills this list in place rather than replacing it; mAdapter is
     * constructed over this same instance.
     */
    private val statusFiles = ArrayList<File>()

    companion object {
        // Attaches an empty arguments Bundle; nothing in the fragment reads arguments.
        fun newInstance(): RecentFragment {
            val fragment = RecentFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Any exception is swallowed. If the folder is missing or unreadable, listFiles returns null
     * and the !! throws, so the list stays cleared and the adapter is not notified.
     */
    fun reloadFiles() {
        try {
            statusFiles.clear()
            val validExtensions: List<String> =
                Arrays.asList("jpg", "png", "mkv", "mov", "mp4")
            val statusFileList = File(whatsAppStatusPath).listFiles()

            for (statusFile in statusFileList!!) {
                // The extension is everything after the last dot, lowercased. "IMG.JPG" gives
                // "jpg" and matches, and so does "a.b.mp4". A name with no dot yields the whole
                // name.
                val fileExtension =
                    statusFile.name.substring(statusFile.name.lastIndexOf('.') + 1)
                        .lowercase(Locale.getDefault())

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
                // Zero or one file needs no sort. With two files modified at 100 and 200 ms, the
                // one at 200 comes first.
                Collections.sort(statusFiles, NewestFirstComparator())
            }
            mAdapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    /**
     * StatusAdapter calls this when a cell is tapped. A blank path, or an extension outside the
     * five listed, opens nothing.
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
                    // The flag key is the only difference from SavedFragment.openFile, which sends
                    // SHARE_BUTTON instead.
                    intent.putExtra("SAVE_BUTTON", true)
                    startActivity(intent)
                }

                "mkv", "mov", "mp4" -> {
                    val intent = Intent(context, VideoStatus::class.java)
                    intent.putExtra("FILE_NAME", filePath)
                    intent.putExtra("SAVE_BUTTON", true)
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
        return inflater.inflate(R.layout.fragment_recent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("DEBUG", "Fragment Recent loaded")
        // mkdirs does nothing when the folder already exists, and its boolean result is ignored.
        File(picturesDirPath).mkdirs()

        // The adapter is built before loading so that notifyDataSetChanged in reloadFiles has
        // an instance to call.
        mAdapter = StatusAdapter(statusFiles, context!!, this)
        requireView().findViewById<RecyclerView>(R.id.recentStatusList)?.adapter = mAdapter
        // Each lookup uses ?., so if the list view is absent the setting is skipped rather than
        // throwing.
        requireView().findViewById<RecyclerView>(R.id.recentStatusList)?.layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recentStatusList)?.setHasFixedSize(true)
        reloadFiles()
    }

    /**
     * Sorts by lastModified, descending, because compare sets file2's time against file1's. A file
     * whose time reads as 0 sorts last.
     */
    class NewestFirstComparator : Comparator<File> {
        override fun compare(file1: File, file2: File): Int {
            return file2.lastModified().compareTo(file1.lastModified())
        }
    }
}
