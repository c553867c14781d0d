/*
 * Binds Comment entries into rows of the comment_row layout, reusing a recycled row when the list
 * passes one. Each row loads the author picture through the shared ImageLoader and sets the name
 * and the comment text. One listener, shared by the picture and the name, builds a User from the
 * comment's fields and starts the author screen with that User as the "user" extra.
 */
package com.soldelin.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.news.model.entity.Comment;
import com.soldelin.news.model.entity.User;

/**
 * Comment rows: the author's picture and name, then the text. The picture or the name opens the
 * author's content in UserContentActivity.
 */
public class CommentAdapter extends ArrayAdapter<Comment> {

    private final LayoutInflater inflater;

    public CommentAdapter(Context context, DatabaseHelperProvider provider) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused. A new row is inflated with attachToRoot false because the
        // ListView adds it to the parent itself.
        if (view == null)
            view = inflater.inflate(R.layout.comment_row, parent, false);
        final Comment comment = getItem(position);
        CircularImageView picture = (CircularImageView) view.findViewById(R.id.author_picture);
        TextView name = (TextView) view.findViewById(R.id.author_name);
        // Default options: CircularImageView draws only bitmaps, so no placeholder drawable.
        ImageLoader.getInstance().displayImage(comment.getPicture(), picture);
        name.setText(comment.getName());
        ((TextView) view.findViewById(R.id.comment_text)).setText(comment.getComment());

        // A new listener is made on each bind so that it captures this row's comment. A listener
        // kept from an earlier bind would open the previous author of a recycled row.
        View.OnClickListener openAuthor = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new User();
                user.setUid(comment.getUid());
                user.setName(comment.getName());
                // The comment carries only one name, so it fills both the name and the real name
                // of the User.
                user.setRealname(comment.getName());
                user.setPicture(comment.getPicture());
                Intent intent = new Intent(getContext(), UserContentActivity.class);
                intent.putExtra("user", user);
                getContext().startActivity(intent);
            }
        };
        picture.setOnClickListener(openAuthor);
        name.setOnClickListener(openAuthor);
        return view;
    }
}
