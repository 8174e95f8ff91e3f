/*
 * Holds the comments found for a comments report, one CommentDTO each. The list is null until the
 * service sets it, which it does only when some comments matched.
 */
package com.ralvovio.referrals.dto;

import java.util.List;

public class CommentsReportDTO {

	private List<CommentDTO> commentDTOList;

	public List<CommentDTO> getCommentDTOList() {
		return commentDTOList;
	}

	public void setCommentDTOList(List<CommentDTO> commentDTOList) {
		this.commentDTOList = commentDTOList;
	}

}
