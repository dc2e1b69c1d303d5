/*
 * Holds the views of one backup list row so a RecyclerView adapter can fill them without repeated
 * lookups: name, time and size text, a delete icon, a file-info block and an add-file block.
 */
package com.ixtatec.assistant;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;

public class BackupViewHolder extends RecyclerView.ViewHolder {

    TextView sizeView;
    TextView timeView;
    TextView nameView;
    ImageView deleteView;
    RelativeLayout fileInfoLayout,addFileLayout;

    /**
     * Each view is looked up once by id when the holder is built; an id absent from the row layout
     * leaves that field null.
     */
    public BackupViewHolder(View itemView) {
        super(itemView);

        nameView       = (TextView) itemView.findViewById(R.id.tv_backup_name);
        timeView       = (TextView) itemView.findViewById(R.id.tv_backup_time);
        sizeView       = (TextView) itemView.findViewById(R.id.tv_backup_size);
        deleteView     = (ImageView) itemView.findViewById(R.id.imgId_backup_delete);
        fileInfoLayout = (RelativeLayout) itemView.findViewById(R.id.layId_backup_file_info);
        addFileLayout  = (RelativeLayout) itemView.findViewById(R.id.layId_add_backup_file);
    }
}
